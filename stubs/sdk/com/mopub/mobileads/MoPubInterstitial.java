// Stand-in for the MoPub SDK, written from the project's calls.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * An interstitial for one ad unit id: load succeeds (reported on the main looper) when it has an
 * id, else fails; show opens a ready ad until dismissShown; a destroyed ad does nothing more.
 * Every interstitial made is kept in made.
 */
public class MoPubInterstitial {

    public static final List<MoPubInterstitial> made = new ArrayList<MoPubInterstitial>();
    private static MoPubInterstitial sShown;

    private final String mAdUnitId;
    private InterstitialAdListener mListener;
    private boolean mReady;
    private boolean mDestroyed;

    public interface InterstitialAdListener {

        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);

        void onInterstitialFinished(MoPubInterstitial interstitial);
    }

    public MoPubInterstitial(Activity activity, String adUnitId) {
        mAdUnitId = adUnitId;
        made.add(this);
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed) {
                    return;
                }
                if (mAdUnitId == null || mAdUnitId.isEmpty()) {
                    // With no listener set this throws NullPointerException, where the SDK checks
                    // for null. Any non-empty id loads, with no network request.
                    mListener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.MISSING_AD_UNIT_ID);
                } else {
                    mReady = true;
                    mListener.onInterstitialLoaded(MoPubInterstitial.this);
                }
            }
        });
    }

    public boolean isReady() {
        return mReady;
    }

    public boolean show() {
        if (!mReady || mDestroyed || sShown != null) {
            return false;
        }
        mReady = false;
        sShown = this;
        mListener.onInterstitialShown(this);
        return true;
    }

    public void destroy() {
        mDestroyed = true;
        mReady = false;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    public static MoPubInterstitial getShown() {
        return sShown;
    }

    /**
     * The user dismisses the ad on screen.
     */
    public static void dismissShown() {
        MoPubInterstitial shown = sShown;
        sShown = null;
        if (shown != null) {
            shown.mListener.onInterstitialDismissed(shown);
        }
    }
}
