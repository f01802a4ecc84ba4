// Stand-in for the AppLovin SDK, written from the project's calls.
package com.applovin.adview;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows an interstitial over the activity; the activities shown over are recorded.
 */
public final class AppLovinInterstitialAd {

    public static final List<Activity> shownOver = new ArrayList<Activity>();

    private AppLovinInterstitialAd() {
    }

    public static void show(Activity activity) {
        if (!AppLovinSdk.isInitialized()) {
            throw new IllegalStateException("AppLovin SDK is not initialized");
        }
        // Only records; AppLovin's displays an ad.
        shownOver.add(activity);
    }
}
