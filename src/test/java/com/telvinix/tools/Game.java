package com.telvinix.tools;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.telvinix.TwistedLandsShadowTown.MainActivity;
import com.telvinix.integrationactivity.IntegrationApplication;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The tests' start: MainActivity as the launcher starts it, its wrappers as the game reaches
 * them, settings elements built from text, and what the log and the game received.
 */
public final class Game {

    public static ActivityController<MainActivity> start() {
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    public static <T extends TelvinixWrapper> T wrapper(Activity activity, String id) {
        return ((IntegrationApplication) activity.getApplication()).getTelvinixTools().getWrapper(id);
    }

    public static Element element(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }

    public static void idle() {
        // Runs only what is already queued on the main looper; later posts need another call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (up to 20 s) for what other threads do, running what they post to the main looper. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Idling after each sleep runs what background threads posted to the main looper,
            // which is often what sets the condition.
            idle();
        }
        // Checked once more so a timeout fails here instead of returning quietly.
        assertTrue(condition.getAsBoolean());
    }

    public static int logged(String tag, String message) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // An exact match over the whole log, earlier entries included.
            count += item.msg.equals(message) ? 1 : 0;
        }
        return count;
    }

    /** What the game received from one class (the engine stand-in's log), in order. */
    public static List<String> gameCalls(String className) {
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameEngine")) {
            // The dot makes "TStore" skip classes whose names only begin with it.
            if (item.msg.startsWith(className + ".")) {
                calls.add(item.msg);
            }
        }
        return calls;
    }

    /** The last thing the game received from one class, or null. */
    public static String lastGameCall(String className) {
        List<String> calls = gameCalls(className);
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }
}
