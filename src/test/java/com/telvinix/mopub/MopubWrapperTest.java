/*
 * Checks how the MoPub wrapper creates, shows and destroys interstitials for named placements. The
 * ad unit id is built from the placement and from a phone or tablet screen. A dismissed ad is
 * destroyed. Each load for an unknown placement creates an interstitial that is then destroyed.
 * Destroying the activity destroys every interstitial made. MoPubInterstitial.made records each
 * one in order of creation, so the indices identify them.
 */
package com.telvinix.mopub;

import static com.telvinix.tools.Game.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mopub.mobileads.MoPubInterstitial;
import com.telvinix.TwistedLandsShadowTown.MainActivity;
import com.telvinix.tools.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MopubWrapperTest {

    @Test
    public void loadsShowsAndDropsInterstitials() {
        List<MoPubInterstitial> made = MoPubInterstitial.made;
        made.clear();
        ActivityController<MainActivity> controller = Game.start();
        MopubWrapper mopub = Game.wrapper(controller.get(), "mopub");
        // Showing before anything is loaded creates the first interstitial for "pause".
        mopub.showInterstitial("pause");
        MoPubInterstitial ad = made.get(0);
        assertEquals("mopub-pause-phone-unit", ad.getAdUnitId());
        idle();
        mopub.loadInterstitial("pause");
        mopub.showInterstitial("pause");
        // Loading while that ad is alive creates nothing new, and the show presents the same
        // object.
        assertSame(ad, MoPubInterstitial.getShown());
        MoPubInterstitial.dismissShown();
        assertTrue(ad.isDestroyed());
        mopub.loadInterstitial("pause");
        // Dismissing destroyed the first ad, so this load creates the second.
        assertEquals(2, made.size());

        mopub.loadInterstitial("nowhere");
        idle();
        // The interstitial for "nowhere" is destroyed once the loopers run, and a retry creates
        // yet another, bringing the count to 4.
        assertTrue(made.get(2).isDestroyed());
        mopub.loadInterstitial("nowhere");
        assertEquals(4, made.size());

        // With the large qualifier the wrapper picks the tablet unit id and creates a fifth ad,
        // although the phone ad made[1] is still alive.
        RuntimeEnvironment.setQualifiers("+large");
        mopub.loadInterstitial("pause");
        assertEquals("mopub-pause-tablet-unit", made.get(4).getAdUnitId());
        idle();
        // The earlier phone ad survives the tablet load; only destroying the activity destroys
        // every entry.
        assertFalse(made.get(1).isDestroyed());
        controller.pause().stop().destroy();
        for (MoPubInterstitial each : made) {
            assertTrue(each.isDestroyed());
        }
    }
}
