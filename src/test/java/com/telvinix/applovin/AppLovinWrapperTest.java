/*
 * Checks that AppLovinWrapper shows an interstitial over the game activity and displays a rewarded
 * video only after cacheRewardedVideo has run. Counts are measured relative to the size of the
 * static displayed list.
 */
package com.telvinix.applovin;

import static com.telvinix.tools.Game.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.telvinix.TwistedLandsShadowTown.MainActivity;
import com.telvinix.tools.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppLovinWrapperTest {

    @Test
    public void showsInterstitialsAndRewardedVideos() {
        MainActivity activity = Game.start().get();
        AppLovinWrapper appLovin = Game.wrapper(activity, "applovin");
        appLovin.showInterstitial();
        assertSame(activity, AppLovinInterstitialAd.shownOver.get(AppLovinInterstitialAd.shownOver.size() - 1));

        int shown = AppLovinIncentivizedInterstitial.displayed.size();
        appLovin.showRewardedVideo();
        // Showing before caching displays nothing.
        assertEquals(shown, AppLovinIncentivizedInterstitial.displayed.size());
        appLovin.cacheRewardedVideo();
        idle();
        appLovin.showRewardedVideo();
        assertEquals(shown + 1, AppLovinIncentivizedInterstitial.displayed.size());
        AppLovinIncentivizedInterstitial.closeShown();
        idle();
        // After a video closes and the looper idles, the test expects another show to display
        // without a new cacheRewardedVideo call, giving shown + 2.
        appLovin.showRewardedVideo();
        assertEquals(shown + 2, AppLovinIncentivizedInterstitial.displayed.size());
        AppLovinIncentivizedInterstitial.closeShown();
    }
}
