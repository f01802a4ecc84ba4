// Stands in for the native game engine: what PurchaseManager hands to the game (purchase results
// and product info) is logged under the tag GameEngine, maps sorted by key.
package gameengine;

import com.telvinix.purchase.manager.PurchaseManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.TreeMap;

@Implements(PurchaseManager.class)
public class ShadowPurchaseManager {

    @Implementation
    protected static void OnCustomBillingResponse(Map<String, String> responses) {
        log("OnCustomBillingResponse " + new TreeMap<String, String>(responses));
    }

    @Implementation
    protected static void OnSuccessfull(String sku) {
        log("OnSuccessfull " + sku);
    }

    @Implementation
    protected static void OnFail(String sku, int error) {
        log("OnFail " + sku + " " + error);
    }

    @Implementation
    protected static void OnAlreadyPurchased(String sku) {
        log("OnAlreadyPurchased " + sku);
    }

    @Implementation
    protected static void ResponseProductInfo(String sku, Map<String, String> product) {
        log("ResponseProductInfo " + sku + " " + new TreeMap<String, String>(product));
    }

    private static void log(String message) {
        android.util.Log.i("GameEngine", "PurchaseManager." + message);
    }
}
