/*
 * Static front end for in-app purchases through the IAPLib library. init must run first: it keeps
 * the activity, callback and product id, passes the app id and sClientListener to TStoreActivity,
 * and stores the dialog texts. start opens TStoreActivity on the main thread, and that activity
 * drives the purchase. On completion, the listener notifies native code, records the product as
 * bought in private shared preferences and closes the activity. isPurchased reads that record
 * back.
 */
package com.telvinix.tstore;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.feelingk.iap.IAPLib;
import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;

public class TStore {
    private static final String TAG = "TStore";
    private static Activity sActivity;
    private static final String PURCHASINGSTATES = "PurchasingStates";
    private static String sPid;
    /**
     * Stays null until init runs, and start refuses to open the activity without it.
     */
    private static TStoreCallback sCallback = null;

    public static void init(
        String aid, String pid, Activity activity, TStoreCallback callback,
        String purchase_title, String purchase_message,
        String cancel_title, String cancel_message) {
        sActivity = activity;
        sCallback = callback;
        sPid = pid;
        // The library settings are built now, before any activity exists, because
        // TStoreActivity.onCreate hands them to IAPLibInit.
        TStoreActivity.initSettings(aid, sClientListener);
        setMessages(purchase_title, purchase_message, cancel_title, cancel_message);
        // An empty pid is not passed on, so TStoreActivity keeps its previous pid until start(pid)
        // sets one.
        if (pid != null && pid.length() > 0) {
            TStoreActivity.setPid(pid);
        }
    }

    public static void setMessages(String purchase_title, String purchase_message,
            String cancel_title, String cancel_message) {
        TStoreActivity.setMessages(purchase_title, purchase_message, cancel_title, cancel_message);
    }

    /**
     * Receives every library event. Cancel and dismiss events show the cancel dialog, which closes
     * the activity once the player acknowledges it. A dialog error closes the activity at once.
     */
    private static IAPLib.OnClientListener sClientListener = new IAPLib.OnClientListener()
    {
        public Boolean onItemQueryComplete()
        {
            Log.w(TAG, "onItemQueryComplete");
            return true;
        }
        public void onWholeQuery(ItemAuth[] ret)
        {
            // Call When sendAllItemQuery Complete
        }
        public void onPurchaseDismiss()
        {
            Log.w(TAG, "onPurchaseDismiss");
            TStoreActivity.showCancelPurchaseDialog();
        }
        public void onItemPurchaseComplete()
        {
            // Call when Purchase is Complete
            Log.w(TAG, "Purchase complete");
            // Native code is told first. The purchase is then stored under the current sPid, so
            // isPurchased with that pid returns true after restarts too.
            setPurchaseComplete();
            SharedPreferences settings = sActivity.getSharedPreferences(PURCHASINGSTATES, Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(sPid, true);
            editor.commit();
            TStoreActivity.close();
        }
        public void onItemAuthInfo(ItemAuthInfo Data)
        {
            // Call when Send Item Auth
            if(Data.pToken != null)
                Log.w(TAG, new String(Data.pToken));
        }
        public void onItemUseQuery(ItemUse Data)
        {
        }
        public void onError(int ErrID, int ErrParam) {
            // Call TStore Error Id and Parameter
            Log.w(TAG, String.format("onError(%d, %d)", ErrID, ErrParam));
            // Every error id falls to the default branch, so only the log line above has any
            // effect.
            switch (ErrID) {
            default:
                return;
            }
        }
        public void onDlgError() {
            Log.w(TAG, "onDlgError");
            TStoreActivity.close();
        }
        public void onDlgPurchaseCancel() {
            Log.w(TAG, "onDlgPurchaseCancel");
            TStoreActivity.showCancelPurchaseDialog();
        }
        public void onJoinDialogCancel() {
            Log.w(TAG, "onJoinDialogCancel");
            TStoreActivity.showCancelPurchaseDialog();
        }
        public void onDlgAutoPurchaseInfoCancel() {
            Log.w(TAG, "onDlgAutoPurchaseInfoCancel");
            TStoreActivity.showCancelPurchaseDialog();
        }
    };

    public static void start() {
        if (sActivity != null && sCallback != null) {
            sCallback.postToMainThread(new Runnable() {
                
                @Override
                public void run() {
                    Intent intent = new Intent(sActivity, TStoreActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    sActivity.startActivity(intent);
                }
            });
        }
        else {
            Log.w(TAG, "can't start");
        }
    }
    /*
     * Start necessary TStore activity
     * @param pid
     */
    public static void start(String pid) 
    {
        // An empty pid is logged, but it is still stored and the activity still starts.
        // TStoreActivity.onCreate then sees the empty pid and closes itself.
        if (pid == null || pid.length() == 0) {
            Log.e(TAG, "start(pid) : pid is empty");
        }
        sPid = pid;
        TStoreActivity.setPid(pid);
        start();
    }

    /*
     * Return "true" if item is already purchased
     * and "false" otherwise
     * @param pid
     * @return if item is purchased
     */
    public static boolean isPurchased(String pid) {
        // Returns false for any pid whose purchase never completed on this install. sActivity must
        // already be set by init.
        SharedPreferences settings = sActivity.getSharedPreferences(PURCHASINGSTATES, Activity.MODE_PRIVATE);
        return settings.getBoolean(pid, false);
    }

    private static native void setPurchaseComplete();
}
