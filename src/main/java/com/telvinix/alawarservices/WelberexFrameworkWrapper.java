/*
 * Bridges the game activity's lifecycle to the shared Welberex framework singleton and relays the
 * framework's observer callbacks. load reads the app id and key from string resources, and
 * onCreate passes them to the framework, so load must run before onCreate. onStart registers this
 * object as observer and then starts a session. onStop unregisters it before stopping the
 * framework. Interstitial show and cache requests are posted to the UI thread, and completed
 * offers are forwarded to native code with an amount parsed from the offer's tier id.
 */
package com.telvinix.alawarservices;

import android.os.Bundle;

import com.welberex.offerlib.WelberexException;
import com.welberex.offerlib.WelberexFramework;
import com.welberex.offerlib.WelberexObserver;
import com.welberex.offerlib.model.WelberexAnchor;
import com.welberex.offerlib.model.WelberexCompletedOffer;
import com.welberex.offerlib.model.WelberexSession;
import com.telvinix.TelvinixException;
import com.telvinix.diag.Log;
import com.telvinix.tools.TelvinixWrapper;

import org.w3c.dom.Node;

public class WelberexFrameworkWrapper extends TelvinixWrapper implements WelberexObserver {
    private static final String TAG = "TelvinixWelberexFrameworkWrapper";

    // resource ids
    private static final String WELBEREX_FRAMEWORK_APP_ID  = "welberex_framework_app_id";
    private static final String WELBEREX_FRAMEWORK_APP_KEY = "welberex_framework_app_key";

    @Override
    public void load() throws TelvinixException {
        mAppId  = getStringResource(WELBEREX_FRAMEWORK_APP_ID);
        mAppKey = getStringResource(WELBEREX_FRAMEWORK_APP_KEY);

	    // Both values are required: an empty id or key aborts loading with TelvinixException, so
	    // onCreate never sees an empty credential.
	    if (mAppId.length() == 0 || mAppKey.length() == 0) {
	        throw new TelvinixException();
	    }
    }

    @Override
    public void init(Node node) throws TelvinixException {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses mAppId and mAppKey as set by load; without a prior load they are still null here.
        WelberexFramework.sharedFramework().onCreate(getGameActivity().getActivity(), mAppId, mAppKey);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WelberexFramework.sharedFramework().onDestroy(getGameActivity().getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        WelberexFramework.sharedFramework().onStart(getGameActivity().getActivity());
        // The observer is registered after the framework's onStart and before startSession, so
        // this wrapper is in place when the session begins.
        WelberexFramework.sharedFramework().registerObserver(this);
        startSession();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The reverse of onStart: the observer is removed first, then the framework is stopped.
        WelberexFramework.sharedFramework().unregisterObserver(this);
        WelberexFramework.sharedFramework().onStop(getGameActivity().getActivity());
    }

    private void startSession() {
        WelberexFramework.sharedFramework().startSession();
    }

    private String mAppId;
    private String mAppKey;

    public void showInterstitial(final String anchorId) {
        // The framework call runs on the UI thread; anchorId is final so the Runnable can capture
        // it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WelberexFramework.sharedFramework().showInterstitial(anchorId);
            }
        });
    }

    public void cacheInterstitial(final String anchorId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WelberexFramework.sharedFramework().cacheInterstitial(anchorId);
            }
        });
    }

    @Override
    public void onAnchorCompleted(String anchorId, WelberexAnchor welberexAnchor) {
        if (anchorId != null) {
            Log.d(TAG, "Anchor " + anchorId + " has been completed");
        }
    }

    @Override
    public void onAnchorShown(String anchorId, WelberexAnchor welberexAnchor) {
        if (anchorId != null) {
            Log.d(TAG, "Anchor " + anchorId + " has been shown");
        }
    }

    @Override
    public void onError(WelberexException exception) {
        if (exception != null) {
            Log.d(TAG, "Exception has happend: " + exception.getMessage());
            exception.printStackTrace();
        } else {
            Log.e(TAG, "Exception has happend: UNKNOWN EXCEPTION");
        }
    }

    @Override
    public boolean onOfferCompleted(WelberexCompletedOffer welberexCompletedOffer) {
        // A null offer is reported back as false; every non-null offer returns true after being
        // forwarded.
        if (welberexCompletedOffer == null) {
            Log.e(TAG, "Offer is null!");
            return false;
        } else {
            Log.d(TAG, "Anchor " + welberexCompletedOffer.getId() + " has been completed.");
            if (welberexCompletedOffer.getTier() != null) {
                Log.d(TAG, "Anchor " + welberexCompletedOffer.getId()
                        + " has been completed. Tier id is: " + welberexCompletedOffer.getTier().getId()
                        + ". Tier title is: " + welberexCompletedOffer.getTier().getTitle());
            }

            // Defaults to 1. A tier id of "5" gives 5. A non-numeric id, or a null tier whose
            // getId call throws, is caught and keeps 1.
            int amount = 1;
            try {
                amount = Integer.parseInt(welberexCompletedOffer.getTier().getId());
            } catch (Exception e) {
                Log.w(TAG, "Can't convert tierId to int, considered amount as 1");
            }

            // The native side receives the offer id, the parsed amount and the tools id of this
            // wrapper.
            onOfferComplete(welberexCompletedOffer.getId(), amount, this.getTelvinixTools().getId());
        }

        return true;
    }

    @Override
    public void onSessionStarted(WelberexSession welberexSession) {
        if (welberexSession != null) {
            Log.d(TAG, "Session is started. Session: " + welberexSession.toString());
        } else {
            Log.e(TAG, "Session is NULL");
        }
    }

    /**
     * Implemented in native code; it is called from whatever thread delivers onOfferCompleted.
     */
    private static native void onOfferComplete(String offerId, int amount, String toolsId);
}
