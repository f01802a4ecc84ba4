/*
 * Wraps the SponsorPay SDK in static calls for a host activity that also has native code. start
 * must run first: it registers the advertiser and stores the activity whose context, content
 * resolver and preferences most other calls use, and the device's ANDROID_ID serves as the user id
 * in the SDK requests. Offer walls are started for a result and guarded by an open flag, which
 * onResume clears once the host activity comes back. Unlocked item ids are saved as "1" in the
 * default shared preferences, and unlock results and coin deltas are passed to native callbacks.
 */
package com.telvinix;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.sponsorpay.sdk.android.advertiser.SponsorPayAdvertiser;
import com.sponsorpay.sdk.android.publisher.AbstractResponse;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;
import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerAbstractResponse;
import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerDeltaOfCoinsResponse;
import com.sponsorpay.sdk.android.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.sdk.android.publisher.unlock.SPUnlockResponseListener;
import com.sponsorpay.sdk.android.publisher.unlock.UnlockedItemsResponse;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SponsorPayWrapper {

    private static final String LOG_TAG = "SponsorPayWrapper";
    private static Activity sMainActivity;
    private static String sAppId;
    private static String sSecurityToken;
    /**
     * Set only after an offer wall activity has started and cleared by onOfferWallClosed; both
     * open methods refuse to start another wall while it is set.
     */
    private static final AtomicBoolean sIsOfferWallOpen = new AtomicBoolean(false);
    private static boolean sCurrencyOfferWallOpen = false;
    /**
     * Single instance that receives the native onCheckComplete and onCheckError calls and creates
     * the OfferInstallChecker listeners.
     */
    private static SponsorPayWrapper instance = new SponsorPayWrapper();
    private static final String KEY_TRANSACTION_ID = "TransactionId";
    private static final String KEY_NEED_INSTALL_OFFER = "NeedInstallOffer";
    /**
     * Serializes each read and write of shared preferences made through the two helper methods.
     */
    private static Object sPreferenceMutex = new Object();

    /**
     * Init SponsorPay on app launch
     * @param mainActivity
     * @param securityToken
     */
    public static void start(Activity mainActivity, String securityToken) {
        // A second call only logs; the first activity and token stay in place.
        if (sMainActivity != null) {
            Log.e(LOG_TAG, "SponsorPay already started");
            return;
        }

        SponsorPayAdvertiser.register(mainActivity.getApplicationContext());
        sMainActivity = mainActivity;
        sSecurityToken = securityToken;
        Log.e(LOG_TAG, "SponsorPay started successfully!");
    }

    /**
     * Requests the unlock status of all items
     */
    public static void restoreTransactions() {
        // Passes a null item: every unlocked item is still saved, the native callback receives
        // false, and request errors are not reported.
        instance.checkOfferInstall(null, getUserID());
    }

    /**
     * Request new coins from the currency server
     * @param id
     * @param name
     */
    public static void requestCurrency(final String id, final String name) {
        // Each delta received is logged and forwarded, with the same id and name, to the native
        // onCurrencyRecieved.
        SPCurrencyServerListener requestListener = new SPCurrencyServerListener() {
            @Override
            public void onSPCurrencyServerError(CurrencyServerAbstractResponse response) {
                Log.e(LOG_TAG, "Error has occured. Code:  " + response.getErrorCode() + ". Message: " + response.getErrorMessage());
            }

            @Override
            public void onSPCurrencyDeltaReceived(CurrencyServerDeltaOfCoinsResponse response) {
                double coins = response.getDeltaOfCoins();
                Log.v(LOG_TAG, "Add " + coins + " to balance. Id: " + id + ". Name: " + name);
                onCurrencyRecieved(id, name, coins);
            }
        };

        try {
            Log.i(LOG_TAG, "Request. Id: " + id + ". Name: " + name);
            // A RuntimeException from the request is swallowed, including the one raised when
            // start has not run and sMainActivity is null.
            SponsorPayPublisher.requestNewCoins(sMainActivity.getApplicationContext(), getUserID(), requestListener, null, name, id);
        } catch (RuntimeException e) {
        }
    }

    /**
     * OfferWall handler. Invokes on OfferWall closed
     */
    public static void onOfferWallClosed() {
        Log.e(LOG_TAG, "Offerwall closed!");
        sIsOfferWallOpen.set(false);
    }

    /**
     * Open the unlock OfferWall for the given item
     * @param itemId
     * @param itemName
     */
    public static void openOfferWall(String itemId, String itemName) {
        if (sMainActivity == null) {
            Log.e(LOG_TAG, "openOfferWall(): SponsorPay does not started");
        } else if (isOfferWallOpen()) {
            Log.w(LOG_TAG, "OfferWall already open");
        } else {
            try {
                // The flag is set only after the activity starts, so a failure caught below leaves
                // no wall marked open; 0xFF is the request code the host sees when the wall
                // returns.
                Intent offerWallIntent = SponsorPayPublisher.getIntentForUnlockOfferWallActivity(sMainActivity, getUserID(), itemId, itemName);
                sMainActivity.startActivityForResult(offerWallIntent, 0xFF);
                sIsOfferWallOpen.set(true);
                sCurrencyOfferWallOpen = false;
            } catch (Throwable e) {
                Log.e(LOG_TAG, "openOfferWall(): can't get intent: " + e.getMessage());
            }
        }
    }

    /**
     * Check offerwall is open
     *
     * @return true, if an OfferWall is open
     */
    public static boolean isOfferWallOpen() {
        return sIsOfferWallOpen.get();
    }

    /**
     * Request the unlock status of items and report whether the given item is unlocked
     * @param item
     */
    public static void checkOfferInstall(String item) {
        if (sMainActivity == null) {
            Log.e(LOG_TAG, "openOfferWall(): SponsorPay does not started");
        } else {
            instance.checkOfferInstall(item, getUserID());
        }
    }

    /**
     * Open SponsorPay offerwall, where user can earn coins
     * @param appId
     * @param securityToken
     */
    public static void openCurrencyOfferWall(String appId, String securityToken) {
        if (sMainActivity == null) {
            Log.e(LOG_TAG, "openOfferWall(): SponsorPay does not started");
        } else if (isOfferWallOpen()) {
            Log.w(LOG_TAG, "OfferWall already open");
        } else {
            try {
                // The token saved here replaces the one from start and is the one that later
                // unlock-status requests send.
                sAppId = appId;
                sSecurityToken = securityToken;
                Intent offerWallIntent = SponsorPayPublisher.getIntentForOfferWallActivity(sMainActivity, getUserID(), true, appId);
                sMainActivity.startActivityForResult(offerWallIntent, 0xFF);
                sIsOfferWallOpen.set(true);
                sCurrencyOfferWallOpen = true;
            } catch (Throwable e) {
                Log.e(LOG_TAG, "openOfferWall(): can't get intent: " + e.getMessage());
            }
        }
    }

    /**
     * Checks whether the item was stored as unlocked
     * @param item
     * @return true, if the item is unlocked
     */
    public static boolean isOfferInstalled(String item) {
        // An item never saved as unlocked has no entry and reads as the empty default, so it
        // counts as not installed.
        return (getPreferenceValue(item).equals("1"));
    }

    /**
     * Checks "Install app" SponsorPay offer should be shown
     * @return true, if "Install app" SponsorPay offer should be shown
     */
    public static boolean isNeedInstallOffer() {
        return (getPreferenceValue(KEY_NEED_INSTALL_OFFER).equals("1"));
    }

    /**
     * Set flag wheither "Install app" SponsorPay offer should be shown
     * @param enable
     */
    public static void setNeedInstallOffer(boolean enable) {
        // Stored as "1" or "0" in the same preferences as the item ids and read back by
        // isNeedInstallOffer.
        setPreferenceValue(KEY_NEED_INSTALL_OFFER, enable ? "1" : "0");
    }

    private void checkOfferInstall(String checkedItem, String userID) {
        SponsorPayPublisher.requestUnlockItemsStatus(sMainActivity.getApplicationContext(),
                userID, new OfferInstallChecker(checkedItem), sSecurityToken);
    }

    /**
     * Listener for one unlock-status request: it saves every unlocked item as "1" and never writes
     * locked ones, so a saved unlock is not undone by a later response; the result for the checked
     * item goes to onCheckComplete.
     */
    final class OfferInstallChecker implements SPUnlockResponseListener {

        String mCheckedItem;

        public OfferInstallChecker(String checkedItem) {
            mCheckedItem = checkedItem;
        }

        public OfferInstallChecker() {
        }

        @Override
        public void onSPUnlockItemsStatusResponseReceived(UnlockedItemsResponse response) {
            boolean isCheckedOfferInstalled = false;
            for (UnlockedItemsResponse.Item item : response.getItems().values()) {
                if (item.isUnlocked()) {
                    setPreferenceValue(item.getId(), "1");
                    if (item.getId().equals(mCheckedItem)) {
                        isCheckedOfferInstalled = true;
                    }
                }
            }
            onCheckComplete(isCheckedOfferInstalled);
        }

        @Override
        public void onSPUnlockRequestError(AbstractResponse response) {
            // Errors reach native code only when a specific item was checked, so a
            // restoreTransactions request fails silently.
            if (mCheckedItem != null) {
                onCheckError();
            }
        }
    }

    /**
     * Native methods run on whichever thread delivers the SDK response that calls them.
     */
    private native void onCheckComplete(boolean isOfferInstalled);
    private native void onCheckError();
    public native static void onCurrencyRecieved(String id, String name, double coins);

    /**
     * commit writes synchronously and returns whether the write succeeded; the lock keeps
     * concurrent callbacks from interleaving their edits.
     */
    private static boolean setPreferenceValue(String key, String value) {
        synchronized(sPreferenceMutex) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(sMainActivity.getApplicationContext());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            return editor.commit();
        }
    }

    private static String getPreferenceValue(String key) {
        synchronized(sPreferenceMutex) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(sMainActivity.getApplicationContext());
            return prefs.getString(key, "");
        }
    }

    /**
     * Counts only resumes after start, and the post-increment in onResume makes only the first of
     * them eligible for the delay.
     */
    private static int mResumeCount = 0;

    private static String getUserID() {
        // Needs start to have run, since sMainActivity supplies the content resolver.
        return Settings.Secure.getString(sMainActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * A resume of the host activity after a wall was launched for a result means the wall has
     * returned, so the open flag is cleared; before start nothing happens.
     */
    public static void onResume(Activity mainActivity) {
        if(sMainActivity != null){
            // The five-second sleep blocks whichever thread called onResume.
            if ((mResumeCount++ == 0) && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO)) {
                try {
                    // delay the first resume on Android 2.2 and older
                    Thread.sleep(5000);
                } catch (InterruptedException e) { /* */ }
            }
            onOfferWallClosed();
        }
    }
}
