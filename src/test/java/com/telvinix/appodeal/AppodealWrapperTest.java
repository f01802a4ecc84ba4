/*
 * Tests AppodealWrapper's banner and its rewarded video results. showBanner takes effect only when
 * the main looper runs, and a banner_type of top selects Appodeal.BANNER_TOP. Each rewarded video
 * reports its result to the game as a call ending in a number.
 */
package com.telvinix.appodeal;

import static com.telvinix.tools.Game.element;
import static com.telvinix.tools.Game.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.appodeal.ads.Appodeal;
import com.telvinix.TwistedLandsShadowTown.MainActivity;
import com.telvinix.tools.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppodealWrapperTest {

    @Test
    public void showsBannerAndRewardedVideos() throws Exception {
        MainActivity activity = Game.start().get();
        AppodealWrapper appodeal = Game.wrapper(activity, "appodeal");
        appodeal.init(element("<appodeal banner_type=\"top\"/>"));
        appodeal.showBanner();
        appodeal.showRewardedVideo();
        assertEquals(0, Appodeal.getShownBanner());
        idle();
        assertEquals(Appodeal.BANNER_TOP, Appodeal.getShownBanner());
        appodeal.hideBanner();
        // hideBanner takes effect at once, with no idle needed.
        assertEquals(0, Appodeal.getShownBanner());

        appodeal.showRewardedVideo();
        Appodeal.finishVideo();
        idle();
        appodeal.showRewardedVideo();
        Appodeal.closeVideo();
        // Game calls are delivered on the game thread's looper, which must be idled before they
        // can be read.
        shadowOf(activity.getGameThread().getLooper()).idle();
        List<String> results = Game.gameCalls("AppodealWrapper");
        String result = "AppodealWrapper.showRewardedVideoResult twisted_lands ";
        // Results come in call order. The video requested alongside the banner reports 2, the one
        // after finishVideo reports 0, and the one after closeVideo reports 1.
        assertEquals(Arrays.asList(result + 2, result + 0, result + 1), results);
    }
}
