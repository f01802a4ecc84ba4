// Stand-in for the Amazon In-App Purchasing SDK, written from the project's calls.
package com.amazon.inapp.purchasing;

import android.content.Context;

/**
 * Receives the store's answers; each does nothing unless overridden.
 */
public class BasePurchasingObserver {

    public BasePurchasingObserver(Context context) {
    }

    public void onSdkAvailable(boolean isSandboxMode) {
    }

    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
    }

    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
    }
}
