// Stand-in for the Nokia Store's in-app billing service (behind INokiaIAPService), written from
// the project's calls.
package com.nokia.payment.iap.aidl;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The store's side: a catalog (the test adds products), the purchases the user owns, and the
 * answer of the payment screen that each buy intent opens. A payment is not made, so the screen
 * answers cancelled, unless the test called setNextPurchaseSucceeds(true) before the buy intent
 * was asked for. A test installs it for bindService (ShadowApplication).
 */
public class NokiaStoreBillingService extends INokiaIAPService.Stub {

    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_UNAVAILABLE = 4;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    private final Context context;
    private final Map<String, JSONObject> catalog = new LinkedHashMap<String, JSONObject>();
    private final Map<String, String> owned = new LinkedHashMap<String, String>();
    private boolean nextPurchaseSucceeds;
    private Instrumentation.ActivityResult paymentResult;
    private int orders;

    public NokiaStoreBillingService(Context context) {
        this.context = context;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getProductDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (catalog.containsKey(sku)) {
                details.add(catalog.get(sku).toString());
            }
        }
        Bundle bundle = response(OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (owned.containsKey(sku)) {
            return response(ITEM_ALREADY_OWNED);
        }
        if (!catalog.containsKey(sku)) {
            return response(ITEM_UNAVAILABLE);
        }
        Intent data = new Intent();
        if (nextPurchaseSucceeds) {
            String purchase;
            try {
                purchase = new JSONObject().put("orderId", "order" + (++orders)).put("productId", sku)
                        .put("purchaseToken", "token" + orders).put("developerPayload", developerPayload).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            // Owned as soon as the buy intent is made, before the screen answers; in the store, a
            // purchase is owned only after payment.
            owned.put(sku, purchase);
            data.putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", purchase);
            paymentResult = new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
        } else {
            data.putExtra("RESPONSE_CODE", USER_CANCELED);
            paymentResult = new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, data);
        }
        nextPurchaseSucceeds = false;
        Intent payment = new Intent("com.nokia.payment.BUY").setPackage("com.nokia.payment.iapenabler")
                .putExtra("productId", sku);
        Bundle bundle = response(OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, payment, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type) {
        Bundle bundle = response(OK);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(owned.values()));
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, String> entry : owned.entrySet()) {
            if (entry.getValue().contains("\"purchaseToken\":\"" + purchaseToken + "\"")) {
                owned.remove(entry.getKey());
                return OK;
            }
        }
        return ITEM_NOT_OWNED;
    }

    /**
     * Test's call: puts a product on sale (price as shown, e.g. "€1,99", amount in micros).
     */
    public void addProduct(String sku, String price, long priceMicros, String currencyCode) throws JSONException {
        catalog.put(sku, new JSONObject().put("productId", sku).put("price", price)
                .put("priceAmount", Long.toString(priceMicros)).put("priceCurrencyCode", currencyCode));
    }

    /**
     * Test's call: lets the next payment through.
     */
    public void setNextPurchaseSucceeds(boolean succeeds) {
        nextPurchaseSucceeds = succeeds;
    }

    /**
     * Test's call: the payment screen's answer to the last buy intent (null when none is open),
     * which the test hands to the activity's onActivityResult.
     */
    public Instrumentation.ActivityResult takePaymentResult() {
        Instrumentation.ActivityResult result = paymentResult;
        paymentResult = null;
        return result;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}
