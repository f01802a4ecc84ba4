/*
 * Checks DfpAdmobWrapper's pacing of interstitials against the main looper's clock, with
 * show_toasts turning ad events into toasts. A show is refused until two minutes have passed since
 * start. After an ad closes, the next show is again refused for 120 seconds.
 */
package com.telvinix.dfpadmob;

import static com.telvinix.tools.Game.element;
import static com.telvinix.tools.Game.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.ads.InterstitialAd;
import com.telvinix.TwistedLandsShadowTown.MainActivity;
import com.telvinix.tools.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DfpAdmobWrapperTest {

    @Test
    public void showsAtMostOnceInTwoMinutes() throws Exception {
        MainActivity activity = Game.start().get();
        DfpAdmobWrapper dfp = Game.wrapper(activity, "dfpadmob");
        dfp.init(element("<dfpadmob show_toasts=\"true\"/>"));
        dfp.cacheInterstitial("dfp_interstitial");
        idle();
        assertEquals("onAdLoaded()", ShadowToast.getTextOfLatestToast());
        dfp.showInterstitial("dfp_interstitial");
        idle();
        // A show right after the ad loads is refused, even though an ad is ready.
        assertNull(InterstitialAd.getShown());

        // Advancing the clock two minutes opens the first window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        dfp.showInterstitial("dfp_interstitial");
        idle();
        assertEquals("/4337/Mobile/Interstitial", InterstitialAd.getShown().getAdUnitId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        InterstitialAd.closeShown();
        idle();
        assertEquals("onAdClosed()", ShadowToast.getTextOfLatestToast());

        dfp.cacheInterstitial("dfp_interstitial");
        // The window counts from the close, not the show. The ad was shown 149 seconds earlier (30
        // + 119), yet a show 119 seconds after closing is refused, and one more second allows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        dfp.showInterstitial("dfp_interstitial");
        idle();
        assertNull(InterstitialAd.getShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dfp.showInterstitial("dfp_interstitial");
        idle();
        assertNotNull(InterstitialAd.getShown());
        InterstitialAd.closeShown();
    }
}
