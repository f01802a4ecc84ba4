// Stand-in for the AppLovin SDK, written from the project's calls.
package com.applovin.adview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A rewarded video: preload fetches one ad (reported on the main looper); show plays it, verifies
 * the reward and keeps it on screen until closeShown hides it. The ads displayed are recorded.
 */
public class AppLovinIncentivizedInterstitial {

    public static final List<AppLovinAd> displayed = new ArrayList<AppLovinAd>();
    private static AppLovinIncentivizedInterstitial sShown;

    private AppLovinAd mAd;
    private AppLovinAdDisplayListener mDisplayListener;

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial();
    }

    public void preload(final AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mAd = new AppLovinAd();
                if (listener != null) {
                    listener.adReceived(mAd);
                }
            }
        });
    }

    /**
     * The playback and click listeners, which the project leaves null, are not used.
     */
    public void show(Activity activity, AppLovinAdRewardListener rewardListener, Object playbackListener,
            AppLovinAdDisplayListener displayListener, Object clickListener) {
        AppLovinAd ad = mAd;
        if (ad == null || sShown != null) {
            return;
        }
        mAd = null;
        mDisplayListener = displayListener;
        sShown = this;
        displayed.add(ad);
        if (displayListener != null) {
            displayListener.adDisplayed(ad);
        }
        // The reward is verified at once with an empty map; AppLovin's SDK asks its server, which
        // may refuse or fail.
        if (rewardListener != null) {
            rewardListener.userRewardVerified(ad, new java.util.HashMap<String, String>());
        }
    }

    /**
     * The user closes the video on screen.
     */
    public static void closeShown() {
        AppLovinIncentivizedInterstitial shown = sShown;
        sShown = null;
        if (shown != null && shown.mDisplayListener != null) {
            shown.mDisplayListener.adHidden(displayed.get(displayed.size() - 1));
        }
    }
}
