// Stand-in for the Nokia Store in-app billing service's AIDL interface, written from the
// project's calls (NokiaIabHelper).
package com.nokia.payment.iap.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The billing service the Nokia Store binds to (action
 * com.nokia.payment.iapenabler.InAppBillingService.BIND). Bundles carry RESPONSE_CODE and the
 * answer: DETAILS_LIST, BUY_INTENT, INAPP_PURCHASE_DATA_LIST.
 */
public interface INokiaIAPService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getProductDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    /**
     * The service's side; the stand-in runs in the same process, so no transaction is marshalled.
     */
    abstract class Stub extends Binder implements INokiaIAPService {

        private static final String DESCRIPTOR = "com.nokia.payment.iap.aidl.INokiaIAPService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static INokiaIAPService asInterface(IBinder binder) {
            // A binder from another process gives null here; generated AIDL code wraps it in a
            // Proxy instead.
            return binder == null ? null : (INokiaIAPService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
