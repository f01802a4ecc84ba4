/*
 * Checks PurchaseManager's routing. The shipped settings initialise Amazon with debug off.
 * Listeners added with addPurchaseListener hear every completed operation, whether it failed or
 * succeeded. Running init again with debug on sets AndroidPurchase.sIsDebug. With a store name the
 * manager does not know, the calls tried here report nothing to the game, start no activity and
 * leave debug off.
 */
package com.telvinix.purchase.manager;

import static com.telvinix.purchase.PurchaseTestSupport.game;
import static com.telvinix.purchase.PurchaseTestSupport.idle;
import static com.telvinix.purchase.PurchaseTestSupport.item;
import static com.telvinix.purchase.PurchaseTestSupport.purchase;
import static com.telvinix.purchase.PurchaseTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.telvinix.TwistedLandsShadowTown.MainActivity;
import com.telvinix.message.PurchaseMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The manager: the store the settings name gets the calls, its listeners hear each completed
 * operation, and a name it does not know leaves every call a no-op.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {

    @Test
    public void theStartInitialisesTheConfiguredStoreAndListenersHearEachOperation() throws Exception {
        MainActivity activity = start();
        // The first line under the manager's log tag names the store that the start chose.
        assertEquals("Initialised purchase Amazon", ShadowLog.getLogsForTag("TelvinixPurchaseManager").get(0).msg);
        assertFalse(AndroidPurchase.sIsDebug);

        final List<PurchaseMessage> messages = new ArrayList<PurchaseMessage>();
        PurchaseOperationListener listener = new PurchaseOperationListener() {
            @Override
            public void OnPurchaseOperationComplete(PurchaseMessage message) {
                messages.add(message);
            }
        };
        PurchaseManager.addPurchaseListener(listener);
        // An unlock that fails and then one that succeeds; the listener hears both, so a failure
        // also counts as a completed operation.
        PurchaseManager.unlock(item("mgr.key"));
        idle(activity);
        PurchasingManager.setNextPurchaseSucceeds(true);
        PurchaseManager.unlock(item("mgr.key"));
        idle(activity);
        PurchaseManager.removePurchaseListener(listener);
        // The stores send no message of their own with a result.
        assertEquals(2, messages.size());
        assertNull(messages.get(1));

        PurchaseManager.init(activity, purchase("name=\"Amazon\" debug=\"true\""));
        // The debug attribute reaches AndroidPurchase.sIsDebug when init runs again.
        assertTrue(AndroidPurchase.sIsDebug);
    }

    @Test
    public void anUnknownStoreLeavesEveryCallANoOp() throws Exception {
        MainActivity activity = start();
        PurchaseManager.init(activity, purchase("name=\"Unknown\" debug=\"true\""));
        // Counts every PurchaseManager report so far; game("") counts all of them.
        int reported = game("");

        // The store is set to succeed, so a missing report can only mean no store received the
        // calls.
        PurchasingManager.setNextPurchaseSucceeds(true);
        PurchaseManager.unlock(item("mgr.key"));
        PurchaseManager.purchaseCurrency(item("mgr.coins"));
        PurchaseManager.restore(item("mgr.key"));
        PurchaseManager.queryPurchaseInfo("mgr.key");
        PurchaseManager.consume("mgr.key");
        PurchaseManager.refreshPurchasesInfo();
        PurchaseManager.handleActivityResult(1, 0, null);
        idle(activity);
        // Sets the store back to failing after the calls.
        PurchasingManager.setNextPurchaseSucceeds(false);
        assertFalse(PurchaseManager.isPurchased("mgr.key"));
        // None of the calls added a report for the game.
        assertEquals(reported, game(""));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // debug="true" on the unknown store did not turn debug on.
        assertFalse(AndroidPurchase.sIsDebug);
    }
}
