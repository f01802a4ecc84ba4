// Stand-in for the Naver App Store in-app purchase SDK, written from the project's calls.
package com.naver.android.appstore.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The store: a catalog of products (the test adds them), the paid purchases not yet consumed, and
 * answers through the listeners on the main looper. A payment is not made, so it fails, unless
 * the test called setNextPaymentSucceeds(true) before it.
 */
public class NIAPHelper {

    public interface OnInitializeFinishedListener {
        void onSuccess();

        void onFail(NIAPHelperErrorType errorType);
    }

    public interface RequestPaymentListener {
        void onSuccess(Purchase purchase);

        void onCancel();

        void onFail(NIAPHelperErrorType errorType);
    }

    public interface ConsumeListener {
        void onSuccess(Purchase purchase);

        void onFail(NIAPHelperErrorType errorType);
    }

    public interface GetProductDetailsListener {
        void onSuccess(List<Product> products, List<InvalidProduct> invalidProducts);

        void onFail(NIAPHelperErrorType errorType);
    }

    private static final Map<String, Product> catalog = new HashMap<String, Product>();
    private static final Map<String, Purchase> unconsumed = new HashMap<String, Purchase>();
    private static boolean nextPaymentSucceeds;
    private static String initializedKey;
    private static int payments;

    private final Context context;
    private final String key;
    private boolean initialized;

    public NIAPHelper(Context context, String key) {
        this.context = context;
        this.key = key;
    }

    public void initialize(final OnInitializeFinishedListener listener) {
        initialized = true;
        initializedKey = key;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess();
            }
        });
    }

    public void updateOrInstallAppstore(Activity activity) {
    }

    /**
     * Always false here, since no payment screen ever answers; the SDK handles the result of its
     * own payment screen.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * No payment screen opens, and the activity and request code are ignored, unlike the store.
     * Only setNextPaymentSucceeds decides the outcome, and the flag is cleared either way.
     */
    public void requestPayment(Activity activity, String productCode, String developerPayload, int requestCode,
            final RequestPaymentListener listener) {
        Purchase purchase = null;
        if (initialized && nextPaymentSucceeds) {
            try {
                JSONObject json = new JSONObject().put("paymentSeq", "seq" + (++payments))
                        .put("purchaseToken", "token" + payments).put("purchaseType", "APPROVED")
                        .put("packageName", context.getPackageName()).put("productCode", productCode)
                        .put("paymentTime", Long.toString(System.currentTimeMillis()))
                        .put("developerPayload", developerPayload);
                purchase = Purchase.parseFromJson(json.toString(), key);
                unconsumed.put(purchase.getPurchaseToken(), purchase);
            } catch (JSONException | NIAPHelperException e) {
                throw new IllegalStateException(e);
            }
        }
        nextPaymentSucceeds = false;
        final Purchase paid = purchase;
        post(new Runnable() {
            @Override
            public void run() {
                if (paid != null) {
                    listener.onSuccess(paid);
                } else {
                    listener.onFail(NIAPHelperErrorType.PAYMENT_FAILED);
                }
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final ConsumeListener listener) {
        final boolean owned = unconsumed.remove(purchase.getPurchaseToken()) != null;
        post(new Runnable() {
            @Override
            public void run() {
                if (owned) {
                    listener.onSuccess(purchase);
                } else {
                    listener.onFail(NIAPHelperErrorType.PRODUCT_NOT_OWNED);
                }
            }
        });
    }

    public void getProductDetailsAsync(ArrayList<String> productCodes, final GetProductDetailsListener listener) {
        final List<Product> products = new ArrayList<Product>();
        final List<InvalidProduct> invalidProducts = new ArrayList<InvalidProduct>();
        for (String code : productCodes) {
            if (catalog.containsKey(code)) {
                products.add(catalog.get(code));
            } else {
                invalidProducts.add(new InvalidProduct(code));
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (initialized) {
                    listener.onSuccess(products, invalidProducts);
                } else {
                    listener.onFail(NIAPHelperErrorType.NOT_INITIALIZED);
                }
            }
        });
    }

    public void terminate() {
        initialized = false;
    }

    /**
     * Test's call: lets the next payment through.
     */
    public static void setNextPaymentSucceeds(boolean succeeds) {
        nextPaymentSucceeds = succeeds;
    }

    /**
     * Test's call: puts a product on sale, its price in won.
     */
    public static void addProduct(String productCode, String productName, int price) {
        catalog.put(productCode, new Product(productCode, productName, price));
    }

    /**
     * The key the last helper was initialized with.
     */
    public static String getInitializedKey() {
        return initializedKey;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
