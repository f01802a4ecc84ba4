/*
 * Checks that sharing to Facebook works only when the Facebook app is installed. Without the app
 * nothing is posted. A cancelled sign-in logs the cancellation and posts nothing. A successful
 * sign-in stores an access token and posts the message that was waiting, and a later share finds
 * the stored session valid. Each step idles the game thread's looper so that work posted there
 * runs before the assertions.
 */
package com.telvinix.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.facebook.android.Facebook;
import com.telvinix.TwistedLandsShadowTown.MainActivity;
import com.telvinix.tools.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShareToFacebookTest {

    @Test
    public void sharesOnlyThroughTheFacebookApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShareToFacebookCallback callback = (ShareToFacebookCallback) activity.getCallback();
        // Records how many posts the wall already holds, so later checks count only what this test
        // adds.
        int posted = Facebook.sWall.size();
        ShareToFacebook.start(activity, "twistedlands", callback);
        ShareToFacebook.share("Nobody reads this");
        shadowOf(activity.getGameThread().getLooper()).idle();
        // No package named com.facebook.katana is installed yet, so the share must leave the wall
        // as it was.
        assertEquals(posted, Facebook.sWall.size());

        // Registers an installed package named com.facebook.katana with the shadow package
        // manager; from here on a share leads to a sign-in screen.
        PackageInfo app = new PackageInfo();
        app.packageName = "com.facebook.katana";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        shadowOf(activity.getPackageManager()).installPackage(app);
        ShareToFacebook.start(activity, "twistedlands", callback);
        ShareToFacebook.share("Nobody sees this");
        signIn(activity, Activity.RESULT_CANCELED);
        // The cancellation is logged exactly once, and the message shared before the cancelled
        // sign-in is not posted.
        assertEquals(1, Game.logged("facebook", "Authentication with Facebook cancelled!"));
        assertEquals(posted, Facebook.sWall.size());

        ShareToFacebook.share("I found the amulet!");
        signIn(activity, Activity.RESULT_OK);
        // A successful sign-in must leave the token in the facebook-credentials preferences.
        String token = activity.getSharedPreferences("facebook-credentials", Context.MODE_PRIVATE)
                .getString("access_token", null);
        assertNotNull(token);
        // No valid-session log yet, because this share went through sign-in; the final check shows
        // its message was still posted.
        assertEquals(0, Game.logged("facebook", "Session is valid!"));

        ShareToFacebook.share("Chapter two begins");
        shadowOf(activity.getGameThread().getLooper()).idle();
        // This share runs with the token stored earlier and logs that the session is valid.
        assertTrue(Game.logged("facebook", "Session is valid!") > 0);
        // Exactly the two messages shared after the successful sign-in reach the wall, in order;
        // the two earlier ones do not.
        assertEquals(Arrays.asList("I found the amulet!", "Chapter two begins"),
                Facebook.sWall.subList(posted, Facebook.sWall.size()));
    }

    /** The Facebook app's sign-in, started on the game thread, answers MainActivity with the result. */
    private static void signIn(MainActivity activity, int resultCode) {
        shadowOf(activity.getGameThread().getLooper()).idle();
        // Takes the screen started for a result by the work the game thread just ran, and requires
        // it to target the Facebook app's package.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.facebook.katana", signIn.intent.getPackage());
        // Hands MainActivity the result as if that screen had finished with resultCode and an
        // empty intent; idling again lets the follow-up posted to the game thread run.
        shadowOf(activity).receiveResult(signIn.intent, resultCode, new Intent());
        shadowOf(activity.getGameThread().getLooper()).idle();
    }
}
