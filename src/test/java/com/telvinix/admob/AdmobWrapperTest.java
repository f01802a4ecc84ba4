/*
 * Exercises AdmobWrapper's banner and interstitial paths on a started game activity. A banner
 * arrives as a RelativeLayout holding an AdView, appended after the game view's existing children.
 * The child count taken first therefore locates the banner and confirms that hideBanners removes
 * it. Calling init again with banner_gravity changes where the next banner is placed. An
 * interstitial show is refused when nothing is cached, and the log count of refusals tells which
 * calls were refused.
 */
package com.telvinix.admob;

import static com.telvinix.tools.Game.element;
import static com.telvinix.tools.Game.idle;
import static com.telvinix.tools.Game.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.jirbo.adcolony.AdColony;
import com.telvinix.TwistedLandsShadowTown.MainActivity;
import com.telvinix.tools.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdmobWrapperTest {

    private static final String TAG = "TelvinixAdmobWrapper";

    @Test
    public void showsBannersAndInterstitials() throws Exception {
        MainActivity activity = Game.start().get();
        AdmobWrapper admob = Game.wrapper(activity, "admob");
        // Both AdColony zones, menu and level end, must be configured by the time the game has
        // started.
        assertNotEquals("invalid", AdColony.statusForZone("adcolony-menu-zone"));
        assertNotEquals("invalid", AdColony.statusForZone("adcolony-level-end-zone"));

        ViewGroup game = (ViewGroup) activity.getView();
        int children = game.getChildCount();
        admob.cacheBanner("menu");
        idle();
        admob.showBanner("menu");
        admob.showBanner("menu");
        idle();
        RelativeLayout layout = (RelativeLayout) game.getChildAt(children);
        // By default the banner sits at the bottom, centred horizontally.
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, layout.getGravity());
        AdView banner = (AdView) layout.getChildAt(0);
        admob.showBanner("menu");
        idle();
        // Three showBanner calls leave two warnings, because only the first one puts a banner on
        // screen.
        assertEquals(2, logged(TAG, "Another banner is shown. Use hideBanners method before showBanner"));
        admob.hideBanners();
        idle();
        assertEquals(children, game.getChildCount());
        // The same AdView object is shown again below, so it must come off its old layout here.
        assertNull(banner.getParent());

        // A banner_gravity of top-right maps to TOP | RIGHT on the new layout, which is again
        // added to the game view.
        admob.init(element("<admob banner_gravity=\"top-right\"/>"));
        admob.showBanner("menu");
        idle();
        layout = (RelativeLayout) banner.getParent();
        assertEquals(Gravity.TOP | Gravity.RIGHT, layout.getGravity());
        assertSame(game, layout.getParent());

        String refused = "Use cacheInterstitial method before showInterstitial";
        admob.showInterstitial("level_end");
        idle();
        // The first show with nothing cached is refused and logged once. The test then expects the
        // next call to show the level_end unit without an explicit cacheInterstitial.
        assertEquals(1, logged(TAG, refused));
        assertNull(InterstitialAd.getShown());
        admob.showInterstitial("level_end");
        idle();
        InterstitialAd shown = InterstitialAd.getShown();
        assertEquals("admob-level-end-unit", shown.getAdUnitId());
        InterstitialAd.closeShown();

        admob.cacheInterstitial("menu");
        idle();
        admob.showInterstitial("menu");
        idle();
        InterstitialAd menu = InterstitialAd.getShown();
        assertEquals("admob-menu-unit", menu.getAdUnitId());
        InterstitialAd.closeShown();
        admob.showInterstitial("menu");
        idle();
        // After the cached menu ad closes, another show brings up a different InterstitialAd
        // without being refused, so the refusal count stays at one.
        assertNotSame(menu, InterstitialAd.getShown());
        assertEquals(1, logged(TAG, refused));
        InterstitialAd.closeShown();
    }
}
