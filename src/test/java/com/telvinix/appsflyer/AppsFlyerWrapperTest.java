/*
 * Checks AppsFlyerWrapper's events. Starting the game sends one launch event, with the package
 * name as app_id. Only a successful purchase sends af_purchase, carrying the price, product id and
 * currency. After init sets purchase_tracking to false, purchases send nothing more.
 */
package com.telvinix.appsflyer;

import static org.junit.Assert.assertEquals;

import com.appsflyer.AppsFlyerLib;
import com.telvinix.TwistedLandsShadowTown.MainActivity;
import com.telvinix.integrationactivity.IntegrationApplication;
import com.telvinix.message.PurchaseMessage;
import com.telvinix.tools.Game;
import com.telvinix.tools.TelvinixTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerWrapperTest {

    @Test
    public void tracksLaunchAndSuccessfulPurchases() throws Exception {
        // sent is static, so it is cleared before start to make index 0 this launch's event.
        AppsFlyerLib.sent.clear();
        MainActivity activity = Game.start().get();
        assertEquals(1, AppsFlyerLib.sent.size());
        assertEquals("launch", AppsFlyerLib.sent.get(0).name);
        assertEquals(activity.getPackageName(), AppsFlyerLib.sent.get(0).values.get("app_id"));

        TelvinixTools tools = ((IntegrationApplication) activity.getApplication()).getTelvinixTools();
        tools.OnPurchaseOperationComplete(new PurchaseMessage("gold", true, "0.99", "USD"));
        tools.OnPurchaseOperationComplete(new PurchaseMessage("gold", false, "0.99", "USD"));
        // The failed purchase adds no event, so the count is two: the launch plus one purchase.
        assertEquals(2, AppsFlyerLib.sent.size());
        assertEquals("af_purchase", AppsFlyerLib.sent.get(1).name);
        Map<String, Object> values = AppsFlyerLib.sent.get(1).values;
        // Revenue stays the string "0.99" as it was passed to PurchaseMessage.
        assertEquals("0.99", values.get("af_revenue"));
        assertEquals("gold", values.get("af_content_id"));
        assertEquals("USD", values.get("af_currency"));

        // Calling init again on the live wrapper turns purchase tracking off without restarting
        // the game.
        tools.<AppsFlyerWrapper>getWrapper("apps_flyer").init(Game.element("<apps_flyer purchase_tracking=\"false\"/>"));
        tools.OnPurchaseOperationComplete(new PurchaseMessage("gold", true, "0.99", "USD"));
        assertEquals(2, AppsFlyerLib.sent.size());
    }
}
