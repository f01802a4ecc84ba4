/*
 * Drives the Nokia purchase path end to end against a fake billing service that Robolectric
 * returns in place of the store's bound component. startNokia must run first in each test: it adds
 * the product, wires the binding, initialises PurchaseManager from a Nokia settings element and
 * idles the looper so the bind completes. Each purchase takes two steps: unlock opens the store's
 * intent sender, then pay takes the store's queued result and replays it as an activity result.
 */
package com.telvinix.purchase.nokia;

import static com.telvinix.purchase.PurchaseTestSupport.game;
import static com.telvinix.purchase.PurchaseTestSupport.idle;
import static com.telvinix.purchase.PurchaseTestSupport.item;
import static com.telvinix.purchase.PurchaseTestSupport.purchase;
import static com.telvinix.purchase.PurchaseTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.ComponentName;

import com.nokia.payment.iap.aidl.NokiaStoreBillingService;
import com.telvinix.TwistedLandsShadowTown.MainActivity;
import com.telvinix.purchase.manager.PurchaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Nokia: the helper binds to the store's billing service; a purchase goes through the store's
 * payment screen and comes back as an activity result.
 */
@RunWith(RobolectricTestRunner.class)
public class NokiaPurchaseTest {

    private MainActivity activity;
    private NokiaStoreBillingService store;

    private void startNokia(String debug) throws Exception {
        activity = start();
        store = new NokiaStoreBillingService(activity);
        // The test later expects priceAmount=1.99EUR for this product, which is 1990000 read as
        // millionths.
        store.addProduct("nk.map", "€1,99", 1990000, "EUR");
        // The ComponentName must match what the helper binds to, or Robolectric hands back no
        // service and the bind never connects.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.nokia.payment.iapenabler", "Billing"), store);
        PurchaseManager.init(activity, purchase("name=\"Nokia\" debug=\"" + debug + "\""));
        idle(activity);
    }

    private void pay() {
        Instrumentation.ActivityResult result = store.takePaymentResult();
        shadowOf(activity).callOnActivityResult(NokiaPurchase.RC_REQUEST, result.getResultCode(), result.getResultData());
        // Idling runs whatever the result handling posted to the main looper before the test
        // checks.
        idle(activity);
    }

    @Test
    public void purchaseFlowInventoryConsumeAndProductInfo() throws Exception {
        startNokia("false");

        PurchaseManager.unlock(item("nk.map"));
        idle(activity);
        assertNotNull(shadowOf(activity).getLastIntentSenderRequest());
        // The store has not been told to succeed, so this payment fails: the game gets OnFail with
        // an empty sku (hence two spaces) and -1.
        pay();
        assertEquals(1, game("OnFail  -1"));
        assertFalse(PurchaseManager.isPurchased("nk.map"));

        store.setNextPurchaseSucceeds(true);
        PurchaseManager.unlock(item("nk.map"));
        idle(activity);
        pay();
        assertEquals(1, game("OnSuccessfull nk.map"));
        assertTrue(PurchaseManager.isPurchased("nk.map"));

        PurchaseManager.queryPurchaseInfo("nk.map");
        idle(activity);
        assertEquals(1, game("ResponseProductInfo nk.map {price=1,99, priceAmount=1.99EUR, purchaseId=nk.map}"));

        // A new start finds the owned item in the inventory.
        PurchaseManager.init(activity, purchase("name=\"Nokia\""));
        idle(activity);
        // The count is cumulative: one from the purchase plus one from the inventory found at
        // restart.
        assertEquals(2, game("OnSuccessfull nk.map"));

        PurchaseManager.consume("nk.map");
        idle(activity);
        assertFalse(PurchaseManager.isPurchased("nk.map"));
        PurchaseManager.init(activity, purchase("name=\"Nokia\""));
        idle(activity);
        // Once consumed the item is no longer in the inventory, so this restart adds nothing and
        // the count stays 2.
        assertEquals(2, game("OnSuccessfull nk.map"));
    }

    @Test
    public void inDebugTheTestSkuStandsInForTheRealOne() throws Exception {
        startNokia("true");
        // In debug the purchase goes to product 1023608, so the store needs that product too.
        store.addProduct("1023608", "€0,99", 990000, "EUR");

        store.setNextPurchaseSucceeds(true);
        PurchaseManager.unlock(item("nk.book"));
        idle(activity);
        pay();
        assertEquals(1, game("OnSuccessfull nk.book"));
        // The store recorded product 1023608, while the game was told about nk.book.
        assertTrue(store.getPurchases(3, "", "inapp").getStringArrayList("INAPP_PURCHASE_DATA_LIST").get(0)
                .contains("\"productId\":\"1023608\""));
        assertTrue(PurchaseManager.isPurchased("nk.other"));
    }
}
