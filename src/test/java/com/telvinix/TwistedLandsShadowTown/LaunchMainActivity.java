/*
 * Launches MainActivity end to end and checks that each wrapper id in CONFIGURED was loaded,
 * initialised and bound to that same activity. It also checks that the purchase manager and the
 * offers module came up. After launch it writes the decor view to a PNG and then drives the
 * lifecycle. Stopping ends the Flurry session and restarting logs a new framework session.
 * Destroying the activity destroys the last MoPub interstitial that was made. OffersServer is
 * stopped in a finally block, so a failed assertion does not leave it running.
 */
package com.telvinix.TwistedLandsShadowTown;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.mopub.mobileads.MoPubInterstitial;
import com.telvinix.integrationactivity.IntegrationApplication;
import com.telvinix.mopub.MopubWrapper;
import com.telvinix.tools.Game;
import com.telvinix.tools.TelvinixTools;
import com.telvinix.tools.TelvinixWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;

import servers.OffersServer;

/**
 * Starts the program as the launcher does, from the shipped settings, with the offers backend
 * stand-in served on 127.0.0.1:80: prints the start's log and saves a picture of the screen to
 * target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchMainActivity {

    /**
     * These are the wrapper ids the launch log must show as both loaded and initialised. Each one
     * must also resolve through getWrapper.
     */
    private static final String[] CONFIGURED = {"cross_promo", "zeerabbit", "support", "admob", "dfpadmob",
            "applovin", "appodeal", "apps_flyer", "beaudience", "flurry", "mopub", "welberex_framework"};

    @Test
    public void startsEachConfiguredWrapper() throws Exception {
        OffersServer.start();
        try {
            start();
        } finally {
            OffersServer.stop();
        }
    }

    private void start() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling runs the work posted during setup, but the framework's session line can arrive
        // later, so Game.await waits until its tag has an entry.
        shadowOf(Looper.getMainLooper()).idle();
        String session = "TelvinixWelberexFrameworkWrapper";
        Game.await(() -> !ShadowLog.getLogsForTag(session).isEmpty());
        // Every captured log line is printed, so the whole start can be read in the test output.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg);
        }
        MainActivity activity = controller.get();
        TelvinixTools tools = ((IntegrationApplication) activity.getApplication()).getTelvinixTools();

        for (String id : CONFIGURED) {
            assertTrue(id, Game.logged("TelvinixTools", "Loaded wrapper " + id) > 0);
            assertTrue(id, Game.logged("TelvinixTools", "Initialised wrapper " + id) > 0);
            TelvinixWrapper wrapper = tools.getWrapper(id);
            // The id is passed as the assertion message so a failure names the wrapper.
            assertSame(id, activity, wrapper.getGameActivity());
        }
        assertTrue(Game.logged("TelvinixPurchaseManager", "Initialised purchase Amazon") > 0);
        assertTrue(Game.logged("IntegrationActivity", "Offers initialised: SponsorPay") > 0);
        assertTrue(ShadowLog.getLogsForTag(session).get(0).msg.startsWith("Session is started"));

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes its size from the laid-out decor view, and NATIVE graphics mode makes
        // the draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Try-with-resources closes the file even if compress throws. FileOutputStream does not
        // create the target directory.
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        assertTrue(FlurryAgent.isSessionActive());
        controller.pause().stop();
        assertFalse(FlurryAgent.isSessionActive());
        // The number of session lines before the restart lets the await below tell a new session
        // from the one already logged.
        int sessions = ShadowLog.getLogsForTag(session).size();
        controller.restart().start().resume();
        Game.await(() -> ShadowLog.getLogsForTag(session).size() > sessions);
        assertTrue(FlurryAgent.isSessionActive());
        MopubWrapper mopub = tools.getWrapper("mopub");
        mopub.loadInterstitial("pause");
        shadowOf(Looper.getMainLooper()).idle();
        // The interstitial just loaded is the last entry in the static MoPubInterstitial.made
        // list.
        MoPubInterstitial ad = MoPubInterstitial.made.get(MoPubInterstitial.made.size() - 1);
        controller.pause().stop().destroy();
        // The looper is idled so any teardown posted by destroy has run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ad.isDestroyed());
    }
}
