/*
 * Checks the Naver store behind PurchaseManager. Init hands NIAPHelper the app's naver_iap_key
 * string. A product query reports a KRW price. An unlock whose payment does not succeed reports
 * nothing, and a paid one reports OnSuccessfull. In debug, an unpaid unlock reports success under
 * a fixed id rather than the item's id.
 */
package com.telvinix.purchase.naver;

import static com.telvinix.purchase.PurchaseTestSupport.game;
import static com.telvinix.purchase.PurchaseTestSupport.idle;
import static com.telvinix.purchase.PurchaseTestSupport.item;
import static com.telvinix.purchase.PurchaseTestSupport.purchase;
import static com.telvinix.purchase.PurchaseTestSupport.start;
import static org.junit.Assert.assertEquals;

import com.naver.android.appstore.iap.NIAPHelper;
import com.telvinix.TwistedLandsShadowTown.MainActivity;
import com.telvinix.purchase.manager.PurchaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Naver: a paid purchase is consumed and reported; an unpaid one is reported only in debug, as
 * the test purchase.
 */
@RunWith(RobolectricTestRunner.class)
public class NaverPurchaseTest {

    @Test
    public void paidPurchasesAreConsumedAndReported() throws Exception {
        MainActivity activity = start();
        PurchaseManager.init(activity, purchase("name=\"Naver\""));
        idle(activity);
        // The key comes from the app's string resources, and init must pass that same value to
        // NIAPHelper.
        assertEquals(activity.getString(com.telvinix.R.string.naver_iap_key), NIAPHelper.getInitializedKey());

        NIAPHelper.addProduct("nv.gold", "Gold", 1100);
        PurchaseManager.queryPurchaseInfo("nv.gold");
        idle(activity);
        // A product added at 1100 is reported to the game with the price KRW1100.
        assertEquals(1, game("ResponseProductInfo nv.gold {price=KRW1100}"));

        int reported = game("");
        PurchaseManager.unlock(item("nv.gold"));
        idle(activity);
        // Without a successful payment the unlock adds no report at all, not even a failure.
        assertEquals(reported, game(""));

        NIAPHelper.setNextPaymentSucceeds(true);
        PurchaseManager.unlock(item("nv.gold"));
        idle(activity);
        // A paid unlock reports OnSuccessfull for the item exactly once.
        assertEquals(1, game("OnSuccessfull nv.gold"));
    }

    @Test
    public void inDebugAnUnpaidPurchaseReportsTheTestPurchase() throws Exception {
        MainActivity activity = start();
        PurchaseManager.init(activity, purchase("name=\"Naver\" debug=\"true\""));
        idle(activity);

        PurchaseManager.unlock(item("nv.gold"));
        idle(activity);
        // In debug the unpaid unlock reports success once under the id 1000014476, not under
        // nv.gold.
        assertEquals(1, game("OnSuccessfull 1000014476"));
    }
}
