package com.telvinix.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.facebook.android.Facebook;
import com.telvinix.TwistedLandsShadowTown.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShareToFacebookTest {

    @Test
    public void sharesOnlyThroughTheFacebookApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShareToFacebookCallback callback = (ShareToFacebookCallback) activity.getCallback();
        int posted = Facebook.sWall.size();
        ShareToFacebook.start(activity, "twistedlands", callback);
        ShareToFacebook.share("Nobody reads this");
        shadowOf(activity.getGameThread().getLooper()).idle();
        assertEquals(posted, Facebook.sWall.size());

        PackageInfo app = new PackageInfo();
        app.packageName = "com.facebook.katana";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        shadowOf(activity.getPackageManager()).installPackage(app);
        ShareToFacebook.start(activity, "twistedlands", callback);
        ShareToFacebook.share("I found the amulet!");
        shadowOf(activity.getGameThread().getLooper()).idle();
        String token = activity.getSharedPreferences("facebook-credentials", Context.MODE_PRIVATE)
                .getString("access_token", null);
        assertNotNull(token);
        assertFalse(logged("Session is valid!"));

        ShareToFacebook.share("Chapter two begins");
        shadowOf(activity.getGameThread().getLooper()).idle();
        assertTrue(logged("Session is valid!"));
        assertEquals(Arrays.asList("I found the amulet!", "Chapter two begins"),
                Facebook.sWall.subList(posted, Facebook.sWall.size()));
    }

    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("facebook")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }
}
