package com.telvinix.tools;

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

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The wrapper tests' start: MainActivity as the launcher starts it, its wrappers as the game
 * reaches them, and settings elements built from text.
 */
public final class Game {

    public static ActivityController<MainActivity> start() {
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
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static int logged(String tag, String message) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            count += item.msg.equals(message) ? 1 : 0;
        }
        return count;
    }
}
