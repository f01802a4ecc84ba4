package com.welberex.offerlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.telvinix.tools.Game.await;
import static com.telvinix.tools.Game.idle;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.telvinix.TwistedLandsShadowTown.MainActivity;
import com.telvinix.alawarservices.WelberexFrameworkWrapper;
import com.telvinix.integrationactivity.IntegrationApplication;
import com.welberex.offerlib.cache.SimpleDiskCache;
import com.welberex.offerlib.model.WelberexMedia;
import com.welberex.offerlib.utils.BackendHelper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import servers.OffersServer;

@RunWith(RobolectricTestRunner.class)
public class WelberexFrameworkTest {

    private static final String WRAPPER = "TelvinixWelberexFrameworkWrapper";
    private ActivityController<MainActivity> controller;
    private WelberexFrameworkWrapper wrapper;

    @Before
    public void setUp() throws Exception {
        // The framework is a process-wide singleton: each test's app gets a fresh one, as a new process would.
        Field instance = WelberexFramework.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        OffersServer.start();
    }

    @AfterClass
    public static void stopServer() {
        OffersServer.stop();
    }

    @Test
    public void sessionHandsCompletedOffersToTheGameOnce() throws Exception {
        start();
        assertEquals(1, count(WRAPPER, "Session is started"));
        assertEquals(1, count("TelvinixTools", "Loaded wrapper welberex_framework"));
        assertTrue(messages("GameEngine").isEmpty());

        // A second helper on the same device gets the app's own token, since the server keys
        // tokens by app id and user id.
        BackendHelper backend = new BackendHelper(controller.get(), null);
        // Registering the offer anchor is what the server records as completing
        // offer_level_complete.
        backend.registerAnchor(OffersServer.OFFER, backend.obtainToken(OffersServer.APP_ID, OffersServer.APP_KEY));
        // Restarts give sessions 2 and 3; both find the completed offer on the server, yet the
        // game gets onOfferComplete once, with the offer id and tier 5.
        for (int session = 2; session <= 3; session++) {
            controller.stop().restart();
            // The loop variable is copied to a final local so the lambda can capture it.
            final int n = session;
            await(() -> count(WRAPPER, "Session is started") == n);
        }
        assertEquals(Arrays.asList("WelberexFrameworkWrapper.onOfferComplete offer_level_complete 5 twisted_lands"),
                messages("GameEngine"));
    }

    @Test
    public void interstitialShowsTheCachedImageAndOpensItsTarget() throws Exception {
        start();
        wrapper.cacheInterstitial(OffersServer.BANNER);
        final SimpleDiskCache cache = WelberexFramework.sharedFramework().getCache();
        final WelberexMedia media = new WelberexMedia(OffersServer.media(OffersServer.BANNER, "landscape"),
                OffersServer.media(OffersServer.BANNER, "portrait"), null);
        // Caching downloads both orientation images; the test waits until the disk cache holds
        // each under the hash WelberexMedia gives for its URL.
        await(() -> contains(cache, media.getLandscapeImageHash()) && contains(cache, media.getPortraitImageHash()));

        BannerDialog dialog = show(OffersServer.BANNER);
        Bitmap image = ((BitmapDrawable) ((ImageView) dialog.findViewById(BannerDialog.MAIN_VIEW_ID)).getDrawable()).getBitmap();
        assertEquals(40, image.getWidth()); // the portrait image on a portrait screen
        assertEquals(60, image.getHeight());
        touch(dialog);
        // Touching the banner opens the url from the server's banner data.
        assertEquals("http://offers.example/promo", shadowOf(application()).getNextStartedActivity().getDataString());

        // Touching the offer opens the advertised app's store link and registers the anchor on the
        // server.
        touch(show(OffersServer.OFFER));
        assertEquals("market://details?id=com.welberex.TwistedLandsLite",
                shadowOf(application()).getNextStartedActivity().getDataString());
        Thread.sleep(500); // any further completion that the tap sent is back by now
        idle();
        // One completion line shows the tap registered the anchor once.
        assertEquals(1, count(WRAPPER, "Anchor level_complete has been completed"));

        dialog = show(OffersServer.BANNER);
        // Closing with the cross hides the dialog and starts no activity.
        dialog.findViewById(BannerDialog.CROSS_VIEW_ID).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(application()).getNextStartedActivity());
    }

    @Test
    public void failedSessionIsStartedAgainForAnchorsCachedTogether() throws Exception {
        // With no backend the first session fails and logs one exception.
        OffersServer.stop();
        launch();
        await(() -> count(WRAPPER, "Exception has happend: ") == 1);
        OffersServer.start();
        // Once the backend is back, caching two anchors together restarts the session once, not
        // once per anchor, and logs no further exception.
        wrapper.cacheInterstitial(OffersServer.BANNER);
        wrapper.cacheInterstitial(OffersServer.OFFER);
        await(() -> count("OfferLib", "fireAnchorCachedEvent ") == 2);
        assertEquals(1, count(WRAPPER, "Session is started"));
        assertEquals(1, count(WRAPPER, "Exception has happend: "));
    }

    @Test
    public void eachDeviceGetsATokenOfItsOwn() throws Exception {
        start();
        BackendHelper backend = new BackendHelper(controller.get(), null);
        String token = backend.obtainToken(OffersServer.APP_ID, OffersServer.APP_KEY);
        // Another device: its own Android ID and no stored token.
        Settings.Secure.putString(application().getContentResolver(), Settings.Secure.ANDROID_ID, "another");
        // Clearing the SDK preferences drops the stored token, so the next call must ask the
        // server again under the new Android ID.
        application().getSharedPreferences("com.welberex.sdk.PREFERENCES", 0).edit().clear().commit();
        assertNotEquals(token, backend.obtainToken(OffersServer.APP_ID, OffersServer.APP_KEY));
    }

    @Test
    public void interstitialShowsNothingWithoutSessionOrAnchor() throws Exception {
        ConnectivityManager connectivity = application().getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the session cannot start and the wrapper logs Session is NULL.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        start();
        assertEquals(1, count(WRAPPER, "Session is NULL"));
        wrapper.showInterstitial(OffersServer.BANNER);
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Restoring the network and restarting the activity lets the session start.
        controller.stop().restart();
        await(() -> count(WRAPPER, "Session is started") == 1);
        // With a session but an anchor the server doesn't list, OfferLib logs it undefined and no
        // dialog appears.
        wrapper.showInterstitial("unknown");
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, count("OfferLib", "Anchor unknown is undefined"));
    }

    @Test
    public void backendErrorsReachObserversAndCloseTheDialog() throws Exception {
        start();
        BannerDialog dialog = show(OffersServer.BANNER);
        OffersServer.start(); // a fresh backend: the app's token is no longer known
        touch(dialog);
        // A touch under the stale token gets the server's Invalid token error, logged as a
        // JSONException.
        assertEquals(1, count(WRAPPER, "Exception has happend: org.json.JSONException: Invalid token"));

        dialog = show(OffersServer.BANNER);
        // With the backend down the touch fails too: two exceptions in all, the dialog still
        // closes and no target opens.
        OffersServer.stop();
        touch(dialog);
        assertEquals(2, count(WRAPPER, "Exception has happend: "));
        assertNull(shadowOf(application()).getNextStartedActivity());
    }

    private void start() throws InterruptedException {
        launch();
        // Waits for either session outcome, since Session is started and Session is NULL share
        // this prefix.
        await(() -> count(WRAPPER, "Session is ") == 1);
    }

    /**
     * Builds the app without waiting, for tests that must act before the session outcome is known.
     */
    private void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        wrapper = ((IntegrationApplication) controller.get().getApplication()).getTelvinixTools()
                .getWrapper("welberex_framework");
    }

    private BannerDialog show(String anchor) throws InterruptedException {
        wrapper.showInterstitial(anchor);
        final BannerDialog dialog = (BannerDialog) ShadowDialog.getLatestDialog();
        // The dialog exists right after showInterstitial, but its main view appears later, so this
        // polls until it is there.
        await(() -> dialog.findViewById(BannerDialog.MAIN_VIEW_ID) != null);
        return dialog;
    }

    /** Touches the banner and waits for the dialog to close. */
    private static void touch(final BannerDialog dialog) throws InterruptedException {
        // A down, move and up at (1, 1) are dispatched straight to the main view, as one tap would
        // produce.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            dialog.findViewById(BannerDialog.MAIN_VIEW_ID).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        }
        await(() -> !dialog.isShowing());
    }

    private static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    private static boolean contains(SimpleDiskCache cache, String key) {
        try {
            // The IOException is turned into an AssertionError so this helper fits a
            // BooleanSupplier lambda, which cannot throw checked exceptions.
            return cache.contains(key);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static List<String> messages(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (!"GameEngine".equals(tag) || item.msg.startsWith("WelberexFrameworkWrapper.")) {
                messages.add(item.msg);
            }
        }
        return messages;
    }

    /**
     * Matching by prefix lets "Exception has happend: " count every exception message.
     */
    private static int count(String tag, String prefix) {
        int count = 0;
        for (String message : messages(tag)) {
            count += message.startsWith(prefix) ? 1 : 0;
        }
        return count;
    }
}
