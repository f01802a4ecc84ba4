/*
 * Checks the URL the cross-promo wrapper opens for each form of its settings. The shipped settings
 * open a market details page. An appsflyer type with a target and a pid opens an AppsFlyer link
 * that carries the target, the pid and a package name. A target without a pid, or an empty target,
 * opens nothing.
 */
package com.telvinix.promo;

import static com.telvinix.tools.Game.element;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telvinix.TwistedLandsShadowTown.MainActivity;
import com.telvinix.tools.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrossPromoWrapperTest {

    @Test
    public void opensTheTargetPage() throws Exception {
        MainActivity activity = Game.start().get();
        CrossPromoWrapper promo = Game.wrapper(activity, "cross_promo");
        promo.promote();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // With the shipped settings, the promotion opens the market details page for a fixed
        // package.
        assertEquals("market://details?id=com.welberex.TwistedLandsLite", intent.getDataString());

        promo.init(element("<cross_promo type=\"appsflyer\" target=\"id42\"/>"));
        promo.promote();
        // An appsflyer target without a pid starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        promo.init(element("<cross_promo type=\"appsflyer\" target=\"id42\" pid=\"partner\"/>"));
        promo.promote();
        // The target becomes the path, the pid becomes a query parameter, and c carries a package
        // name.
        assertEquals("http://app.appsflyer.com/id42?pid=partner&c=com.welberex.TwistedLands",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // An empty target opens nothing, even when a referer is given.
        promo.init(element("<cross_promo target=\"\" referer=\"menu\"/>"));
        promo.promote();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
