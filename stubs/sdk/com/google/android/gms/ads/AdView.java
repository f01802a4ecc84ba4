// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), written from the project's calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * A banner view: a load with an ad unit id succeeds and reports to the listener on the main
 * looper; one without an id fails as an invalid request.
 */
public class AdView extends FrameLayout {

    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mLoading;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        setLayoutParams(new LayoutParams(adSize.getWidth(), adSize.getHeight()));
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public boolean isLoading() {
        return mLoading;
    }

    /**
     * Null: the banner is served by AdMob itself, not through a mediated network.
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
                // Without an ad unit id this stub reports an invalid request; the real AdView
                // throws IllegalStateException.
                boolean loaded = mAdUnitId != null && !mAdUnitId.isEmpty();
                if (mAdListener == null) {
                    return;
                }
                if (loaded) {
                    mAdListener.onAdLoaded();
                } else {
                    mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }
}
