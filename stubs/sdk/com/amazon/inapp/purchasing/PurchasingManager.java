// Stand-in for the Amazon In-App Purchasing SDK, written from the project's calls.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The store: it keeps the purchase history of the user (entitlements and revocations, in order;
 * an offset is a place in it) and answers the registered observer on the main looper. A purchase
 * is not paid, so it fails, unless the test called setNextPurchaseSucceeds(true) before it.
 */
public final class PurchasingManager {

    private static BasePurchasingObserver observer;
    private static int requests;
    private static boolean nextPurchaseSucceeds;
    /** Each entry: a SKU, with "-" before it when it was revoked. */
    private static final List<String> history = new ArrayList<String>();

    private PurchasingManager() {
    }

    public static void registerObserver(BasePurchasingObserver purchasingObserver) {
        observer = purchasingObserver;
        post(new Runnable() {
            @Override
            public void run() {
                // Always reports sandbox mode; Amazon's SDK reports it only when the app runs
                // under its tester.
                observer.onSdkAvailable(true);
            }
        });
    }

    /**
     * Never answers INVALID_SKU: any SKU sells here; Amazon's SDK rejects an unknown SKU.
     */
    public static String initiatePurchaseRequest(final String sku) {
        final String requestId = "request-" + (++requests);
        final PurchaseResponse response;
        if (!nextPurchaseSucceeds) {
            response = new PurchaseResponse(requestId, PurchaseResponse.PurchaseRequestStatus.FAILED, null);
        } else if (isEntitled(sku)) {
            response = new PurchaseResponse(requestId, PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED, null);
        } else {
            history.add(sku);
            response = new PurchaseResponse(requestId, PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL,
                    new Receipt(sku, Receipt.ItemType.ENTITLED));
        }
        nextPurchaseSucceeds = false;
        post(new Runnable() {
            @Override
            public void run() {
                observer.onPurchaseResponse(response);
            }
        });
        return requestId;
    }

    public static String initiatePurchaseUpdatesRequest(Offset offset) {
        final Set<Receipt> receipts = new LinkedHashSet<Receipt>();
        final Set<String> revoked = new LinkedHashSet<String>();
        for (int i = offset.position; i < history.size(); i++) {
            String entry = history.get(i);
            if (entry.startsWith("-")) {
                revoked.add(entry.substring(1));
            } else if (isEntitled(entry)) {
                receipts.add(new Receipt(entry, Receipt.ItemType.ENTITLED));
            }
        }
        final Offset next = new Offset(history.size());
        post(new Runnable() {
            @Override
            public void run() {
                observer.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(receipts, revoked, next));
            }
        });
        return "request-" + (++requests);
    }

    /**
     * Test's call: lets the next purchase through (paid).
     */
    public static void setNextPurchaseSucceeds(boolean succeeds) {
        nextPurchaseSucceeds = succeeds;
    }

    /**
     * Test's call: takes an entitlement back, as the store does on a refund.
     */
    public static void revoke(String sku) {
        history.add("-" + sku);
    }

    private static boolean isEntitled(String sku) {
        return history.lastIndexOf(sku) > history.lastIndexOf("-" + sku);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
