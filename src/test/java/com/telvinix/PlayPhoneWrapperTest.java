/*
 * Drives PlayPhoneWrapper against fake MultiNet classes on a Robolectric MainActivity. The test
 * checks that init sets the game id and key and that the dashboard button shows and hides on
 * request. Login after a pause and resume cycle opens the dashboard. Two purchases of pack 7
 * follow: the first is declined, reporting 0 and false with a toast, and the second succeeds,
 * reporting 7 and true.
 */
package com.telvinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.playphone.multinet.MNDirect;
import com.playphone.multinet.MNDirectButton;
import com.playphone.multinet.providers.MNVShopProvider;
import com.telvinix.TwistedLandsShadowTown.MainActivity;
import com.telvinix.tools.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayPhoneWrapperTest {

    @Test
    public void signsInAndBuysPacksThroughPlayPhone() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        PlayPhoneWrapper.init(controller.get(), false);
        assertEquals(1001, MNDirect.getGameId());
        assertEquals("twistedlands-key", MNDirect.getGameKey());
        assertFalse(MNDirectButton.isVisible());
        PlayPhoneWrapper.showDashboardButton(true);
        assertTrue(MNDirectButton.isVisible());
        PlayPhoneWrapper.showDashboardButton(false);
        assertFalse(MNDirectButton.isVisible());

        // The wrapper must come through a pause and resume cycle with the user still logged out.
        controller.pause().resume();
        assertFalse(PlayPhoneWrapper.isLoggedIn());
        PlayPhoneWrapper.login();
        assertTrue(PlayPhoneWrapper.isDashboardOpen());
        assertTrue(PlayPhoneWrapper.isLoggedIn());

        // The fake shop declines by default; a declined purchase reports pack 0, not the 7
        // requested.
        PlayPhoneWrapper.requestPurchase(7);
        // The result reaches the game through the main looper, so it must be idled before the last
        // game call is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("PlayPhoneWrapper.onPurchaseEvent 0 false", Game.lastGameCall("PlayPhoneWrapper"));
        assertEquals("Payment declined", ShadowToast.getTextOfLatestToast());

        // Only the next purchase succeeds, which is enough for the single request below.
        MNVShopProvider.setNextPurchaseSucceeds(true);
        PlayPhoneWrapper.requestPurchase(7);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("PlayPhoneWrapper.onPurchaseEvent 7 true", Game.lastGameCall("PlayPhoneWrapper"));
    }
}
