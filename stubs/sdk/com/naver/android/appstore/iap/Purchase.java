// Stand-in for the Naver App Store in-app purchase SDK, written from the project's calls.
package com.naver.android.appstore.iap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A payment, as the store describes it in JSON.
 */
public class Purchase {

    private final String productCode;
    private final String purchaseToken;

    private Purchase(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        this.productCode = object.getString("productCode");
        this.purchaseToken = object.getString("purchaseToken");
    }

    public static Purchase parseFromJson(String json, String key) throws NIAPHelperException {
        try {
            return new Purchase(json);
        } catch (JSONException e) {
            throw new NIAPHelperException("Bad purchase JSON", e);
        }
    }

    public String getProductCode() {
        return productCode;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
