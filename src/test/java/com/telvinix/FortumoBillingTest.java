/*
 * Drives FortumoBilling from a Robolectric MainActivity through two payments. The first fails
 * while no pid file exists. The second succeeds after pid.txt holds 42. open calls start, builds
 * the billing activity from the intent MainActivity recorded, and runs both the main and
 * game-thread loopers, so the game call is recorded before the asserts read the product name, the
 * last game call and finishing.
 */
package com.telvinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fortumo.android.PaymentActivity;
import com.telvinix.TwistedLandsShadowTown.MainActivity;
import com.telvinix.tools.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class FortumoBillingTest {

    @Test
    public void paysThroughFortumoAndTellsTheGame() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // start reports false until initialize has been given a callback; open asserts true after
        // it.
        assertFalse(FortumoBilling.start());

        FortumoBillingCallback callback = (FortumoBillingCallback) activity.getCallback();
        FortumoBilling.initialize(callback);
        FortumoBilling billing = open(activity);
        // The MD5 of com.welberex.TwistedLands folded to 64 bits, then the pid (-1 without pid.txt).
        assertEquals("2c7a22b1946aed9e-1", PaymentActivity.getLastRequest().getProductName());
        // The fake payment activity fails by default; setNextPaymentSucceeds flips that for the
        // second run.
        assertEquals("FortumoBilling.onPaymentFailed", Game.lastGameCall("FortumoBilling"));
        assertTrue(billing.isFinishing());

        // The file sits in the callback's external directory. The trailing newline must be
        // dropped, since the name below ends in 42 with no line break.
        try (FileWriter pid = new FileWriter(new File(callback.getExternalDir(), "pid.txt"))) {
            pid.write("42\n");
        }
        PaymentActivity.setNextPaymentSucceeds(true);
        billing = open(activity);
        // Same 16-hex-digit prefix as before, with 42 in place of -1.
        assertEquals("2c7a22b1946aed9e42", PaymentActivity.getLastRequest().getProductName());
        assertEquals("FortumoBilling.onPaymentSuccess", Game.lastGameCall("FortumoBilling"));
        assertTrue(billing.isFinishing());
    }

    private static FortumoBilling open(MainActivity activity) {
        // Asserted on every open, so start keeps returning true after the first payment.
        assertTrue(FortumoBilling.start());
        FortumoBilling billing = Robolectric.buildActivity(FortumoBilling.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // Runs pending main-thread work first and then the game thread's, so the callback's call
        // into the game has happened when the asserts read it.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity.getGameThread().getLooper()).idle();
        return billing;
    }
}
