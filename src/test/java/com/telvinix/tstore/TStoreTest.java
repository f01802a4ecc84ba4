/*
 * Walks the TStore purchase screen through a cancelled purchase and then a successful one.
 * TStore.start only asks the main activity to start TStoreActivity, so open idles the looper,
 * takes that started intent and builds the screen from it, since Robolectric launches no activity
 * by itself. Dialogs are answered by clicking their positive button and idling.
 */
package com.telvinix.tstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.feelingk.iap.IAPLib;
import com.telvinix.TwistedLandsShadowTown.MainActivity;
import com.telvinix.tools.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TStoreTest {

    @Test
    public void buysThroughTheTStoreScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TStore.init("tstore-app", "", activity, (TStoreCallback) activity.getCallback(),
                "Full game", "Buy the full game?", "Not bought", "The purchase was cancelled");
        // An empty product id makes the screen finish straight away.
        assertTrue(open(activity, "").isFinishing());

        TStoreActivity screen = open(activity, "full_game");
        assertEquals("Buy the full game?", shadowOf(latestDialog()).getMessage());
        press(latestDialog());
        // While the store is set to fail, confirming leads to the cancellation message, and the
        // screen stays open until that one is dismissed as well.
        assertEquals("The purchase was cancelled", shadowOf(latestDialog()).getMessage());
        assertFalse(screen.isFinishing());
        press(latestDialog());
        assertTrue(screen.isFinishing());
        assertTrue(Game.gameCalls("TStore").isEmpty());
        assertFalse(TStore.isPurchased("full_game"));

        // Only now does the next purchase succeed: the game gets a single setPurchaseComplete and
        // the screen closes.
        IAPLib.setNextPurchaseSucceeds(true);
        screen = open(activity, "full_game");
        press(latestDialog());
        assertEquals("[TStore.setPurchaseComplete]", Game.gameCalls("TStore").toString());
        assertTrue(TStore.isPurchased("full_game"));
        assertTrue(screen.isFinishing());
    }

    private static TStoreActivity open(MainActivity activity, String pid) {
        TStore.start(pid);
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(TStoreActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().get();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
