/*
 * Drives SponsorPayWrapper through one activity: registering at start, an install check before and
 * after a device id exists, the plain and currency offer walls, and the need-install flag. The
 * wrapper's state is static and carries across the whole method, so each step depends on the ones
 * before it. The chapter2 check succeeds only after that wall has been completed and the activity
 * resumed. The currency request reports only what the second wall earned. Answers sent to the game
 * are read back with Game.lastGameCall after the main looper is idled.
 */
package com.telvinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.sponsorpay.sdk.android.advertiser.SponsorPayAdvertiser;
import com.sponsorpay.sdk.android.publisher.OfferWallActivity;
import com.telvinix.TwistedLandsShadowTown.MainActivity;
import com.telvinix.tools.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SponsorPayWrapperTest {

    @Test
    public void unlocksAndEarnsThroughTheOfferWalls() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        int registered = SponsorPayAdvertiser.sRegistered.size();
        // Two starts with different tokens must add only one registration. The count is taken
        // relative to the size beforehand, since sRegistered is a static list that may already
        // hold entries.
        SponsorPayWrapper.start(activity, "token");
        SponsorPayWrapper.start(activity, "another token");
        assertEquals(registered + 1, SponsorPayAdvertiser.sRegistered.size());

        // No ANDROID_ID yet, so the SDK has no user to ask for.
        SponsorPayWrapper.checkOfferInstall("chapter2");
        // The check answers through the main looper, so the looper must be idled before the game
        // call can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SponsorPayWrapper.onCheckError", Game.lastGameCall("SponsorPayWrapper"));

        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        SponsorPayWrapper.openOfferWall("chapter2", "Chapter 2");
        // The first wall's intent is kept here so the wall can be completed after the currency
        // wall has been tried.
        Intent wall = shadowOf(activity).getNextStartedActivity();
        // While a wall is open, opening the currency wall starts no second activity, which the
        // null from getNextStartedActivity confirms.
        SponsorPayWrapper.openCurrencyOfferWall("twistedlands", "token");
        assertTrue(SponsorPayWrapper.isOfferWallOpen());
        assertNull(shadowOf(activity).getNextStartedActivity());
        Robolectric.buildActivity(OfferWallActivity.class, wall).setup().get().completeOffer(0);
        // The test expects the wall to count as closed only once the game activity has been paused
        // and resumed.
        controller.pause().resume();
        assertFalse(SponsorPayWrapper.isOfferWallOpen());
        // Completing the offer does not mark chapter2 as installed by itself; a fresh
        // checkOfferInstall has to run first.
        assertFalse(SponsorPayWrapper.isOfferInstalled("chapter2"));
        SponsorPayWrapper.checkOfferInstall("chapter2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SponsorPayWrapper.onCheckComplete true", Game.lastGameCall("SponsorPayWrapper"));
        assertTrue(SponsorPayWrapper.isOfferInstalled("chapter2"));

        SponsorPayWrapper.openCurrencyOfferWall("twistedlands", "token");
        wall = shadowOf(activity).getNextStartedActivity();
        // completeOffer(25) earns 25, which requestCurrency reports as 25.0 along with the app id
        // and currency name.
        Robolectric.buildActivity(OfferWallActivity.class, wall).setup().get().completeOffer(25);
        controller.pause().resume();
        SponsorPayWrapper.requestCurrency("twistedlands", "coins");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SponsorPayWrapper.onCurrencyRecieved twistedlands coins 25.0", Game.lastGameCall("SponsorPayWrapper"));

        SponsorPayWrapper.setNeedInstallOffer(true);
        assertTrue(SponsorPayWrapper.isNeedInstallOffer());
        SponsorPayWrapper.setNeedInstallOffer(false);
        assertFalse(SponsorPayWrapper.isNeedInstallOffer());
    }
}
