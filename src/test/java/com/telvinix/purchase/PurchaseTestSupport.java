package com.telvinix.purchase;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telvinix.TwistedLandsShadowTown.MainActivity;
import com.telvinix.tools.Game;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.w3c.dom.Element;

import java.util.HashMap;
import java.util.Map;

/**
 * What the purchase tests share: the start, a purchase element, running posted work, and the
 * game's side as the engine stand-in logged it.
 */
public final class PurchaseTestSupport {

    private PurchaseTestSupport() {
    }

    /** Starts MainActivity from the shipped settings; AsyncTasks run in place. */
    public static MainActivity start() {
        // Must come before buildActivity, so tasks started during setup also run in place.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idles so that work posted during setup has run before the test begins.
        idle(activity);
        return activity;
    }

    /** A purchase element as the settings hold it, e.g. "name=\"Nokia\" debug=\"true\"". */
    public static Element purchase(String attributes) throws Exception {
        return Game.element("<purchase " + attributes + "/>");
    }

    /**
     * Holds only the purchaseId key; any other value the caller needs must be added.
     */
    public static Map<String, String> item(String sku) {
        Map<String, String> values = new HashMap<String, String>();
        values.put("purchaseId", sku);
        return values;
    }

    /** Runs what was posted to the main thread, then to the game thread. */
    public static void idle(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity.getGameThread().getLooper()).idle();
    }

    /** How many times the game received this, e.g. "OnSuccessfull gem"; "" counts every call. */
    public static int game(String message) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameEngine")) {
            // An empty message counts every PurchaseManager call. Otherwise the match is exact, so
            // "OnFail x -1" does not count "OnFail x -10".
            if (message.isEmpty() ? item.msg.startsWith("PurchaseManager.") : item.msg.equals("PurchaseManager." + message)) {
                count++;
            }
        }
        return count;
    }
}
