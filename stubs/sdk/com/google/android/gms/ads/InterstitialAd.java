// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), written from the project's calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad: a load with an ad unit id succeeds and reports to the listener on the main
 * looper; show opens a loaded ad, which stays on screen until closeShown closes it.
 */
public class InterstitialAd {

    private static InterstitialAd sShown;

    private final Context mContext;
    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mLoading;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
        mContext = context;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public boolean isLoading() {
        return mLoading;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /**
     * Null: the ad is served by AdMob itself, not through a mediated network.
     */
    public String getMediationAdapterClassName() {
        return null;
    }

    public void loadAd(AdRequest request) {
        mLoading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mLoading = false;
                // Any non-empty id loads with no request sent; the SDK instead throws
                // IllegalStateException when loadAd comes before the ad unit id is set.
                mLoaded = mAdUnitId != null && !mAdUnitId.isEmpty();
                if (mAdListener == null) {
                    return;
                }
                if (mLoaded) {
                    mAdListener.onAdLoaded();
                } else {
                    mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }

    /**
     * Opens a loaded ad; one not loaded is not shown. A shown ad is used up.
     */
    public void show() {
        if (!mLoaded || sShown != null) {
            return;
        }
        mLoaded = false;
        sShown = this;
        if (mAdListener != null) {
            mAdListener.onAdOpened();
        }
    }

    /**
     * The ad on screen, or null.
     */
    public static InterstitialAd getShown() {
        return sShown;
    }

    /**
     * The user closes the ad on screen.
     */
    public static void closeShown() {
        InterstitialAd shown = sShown;
        sShown = null;
        if (shown != null && shown.mAdListener != null) {
            shown.mAdListener.onAdClosed();
        }
    }
}
