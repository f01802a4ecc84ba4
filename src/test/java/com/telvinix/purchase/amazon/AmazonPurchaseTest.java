/*
 * Drives PurchaseManager against the Amazon store that the shipped settings choose, reading the
 * game's side through PurchaseTestSupport.game. An unlock shows WaitActivity and then reports
 * success or failure according to the store's answer. Consume clears the purchased state. Running
 * init again replays the store's updates, which restores an item the store still entitles and
 * clears a revoked one.
 */
package com.telvinix.purchase.amazon;

import static com.telvinix.purchase.PurchaseTestSupport.game;
import static com.telvinix.purchase.PurchaseTestSupport.idle;
import static com.telvinix.purchase.PurchaseTestSupport.item;
import static com.telvinix.purchase.PurchaseTestSupport.purchase;
import static com.telvinix.purchase.PurchaseTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.telvinix.TwistedLandsShadowTown.MainActivity;
import com.telvinix.WaitActivity;
import com.telvinix.purchase.manager.PurchaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Amazon, the shipped store: a purchase waits on the store's answer, and the updates at init
 * bring the user's entitlements back.
 */
@RunWith(RobolectricTestRunner.class)
public class AmazonPurchaseTest {

    @Test
    public void unlockAsksTheStoreAndOnlyAPaidPurchaseUnlocks() {
        MainActivity activity = start();

        PurchaseManager.unlock(item("amz.sword"));
        idle(activity);
        // The unlock first opens WaitActivity while the store answers.
        assertEquals(WaitActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // setNextPurchaseSucceeds(true) was not called, so the store answers with a failure: the
        // game gets OnFail with -1, and the item stays unpurchased.
        assertEquals(1, game("OnFail amz.sword -1"));
        assertFalse(PurchaseManager.isPurchased("amz.sword"));

        PurchasingManager.setNextPurchaseSucceeds(true);
        PurchaseManager.unlock(item("amz.sword"));
        idle(activity);
        // This time the store pays, and the game hears OnSuccessfull exactly once.
        assertEquals(1, game("OnSuccessfull amz.sword"));
        assertTrue(PurchaseManager.isPurchased("amz.sword"));

        PurchaseManager.consume("amz.sword");
        idle(activity);
        // After consume and idle, the item no longer counts as purchased.
        assertFalse(PurchaseManager.isPurchased("amz.sword"));
    }

    @Test
    public void updatesAtInitRestoreFromTheStoredOffsetAndClearRevoked() throws Exception {
        MainActivity activity = start();
        PurchasingManager.setNextPurchaseSucceeds(true);
        PurchaseManager.unlock(item("amz.shield"));
        idle(activity);
        PurchaseManager.consume("amz.shield");
        idle(activity);

        // The store still entitles it, and it came after the offset stored at the start.
        PurchaseManager.init(activity, purchase("name=\"Amazon\""));
        // Init's updates deliver the entitlement again, so the item is purchased even though it
        // was consumed.
        idle(activity);
        assertTrue(PurchaseManager.isPurchased("amz.shield"));
        // A second OnSuccessfull, on top of the one from the purchase, shows that init replayed
        // the entitlement to the game.
        assertEquals(2, game("OnSuccessfull amz.shield"));

        // Now the offset is past it: only the revocation comes.
        PurchasingManager.revoke("amz.shield");
        // Init again after the revocation clears the item, and no new success is reported, so the
        // count stays at 2.
        PurchaseManager.init(activity, purchase("name=\"Amazon\""));
        idle(activity);
        assertFalse(PurchaseManager.isPurchased("amz.shield"));
        assertEquals(2, game("OnSuccessfull amz.shield"));
    }
}
