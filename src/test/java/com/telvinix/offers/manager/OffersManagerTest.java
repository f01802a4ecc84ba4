/*
 * Exercises OffersManager with each offer provider the settings can name: a debug catalog,
 * SponsorPay, GetJar, UnityAds, AdColony, Supersonic and Fyber. It checks availability, which
 * screen a catalog opens and what amount the game is told for each item or currency. A test starts
 * MainActivity, hands OffersManager an offers element or uses the shipped settings, and opens a
 * catalog with a map of string parameters. It then plays the user's part on the started screen,
 * returns that screen's result to MainActivity and reads the game's reports from the GameEngine
 * log. Work is posted to both the main and the game loopers, so the helpers idle both. Rewards
 * that come from other threads are awaited by polling the log.
 */
package com.telvinix.offers.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.getjar.sdk.GetjarActivity;
import com.jirbo.adcolony.AdColony;
import com.sponsorpay.publisher.mbe.SPBrandEngageActivity;
import com.sponsorpay.publisher.mbe.SPBrandEngageClient;
import com.sponsorpay.sdk.android.publisher.OfferWallActivity;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;
import com.telvinix.TwistedLandsShadowTown.MainActivity;
import com.telvinix.offers.R;
import com.telvinix.offers.sponsorpay.SponsorPayOffers;
import com.telvinix.tools.Game;
import com.unity3d.ads.android.UnityAds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OffersManagerTest {
	/**
	 * Set by start(); the helpers read its started activities and its game looper.
	 */
	private MainActivity mActivity;

	@Test
	public void debugCatalogReportsTypedAmountOrUnlock() throws Exception {
		// With debug="true", catalogs open TestOfferActivity instead of a provider screen, as
		// openDebug asserts.
		use("<offers name=\"SponsorPay\" debug=\"true\"/>");
		assertTrue(OffersManager.isAvailable(params()));

		// A currency request shows the amount field and hides the unlock button; the typed 250 is
		// reported as 250.0 under the appId "coins".
		Activity catalog = openDebug(params("isCurrency", "true", "appId", "coins"));
		assertEquals(View.GONE, catalog.findViewById(R.id.unlock_chapter_button).getVisibility());
		assertEquals(View.VISIBLE, catalog.findViewById(R.id.editText1).getVisibility());
		((EditText) catalog.findViewById(R.id.editText1)).setText("250");
		catalog.findViewById(R.id.earn_coins_button).performClick();
		returnResult(catalog);
		assertEquals("[250.0]", reported("coins"));

		// An item request hides the earn button; unlocking reports 1.0 under the itemId.
		catalog = openDebug(params("itemId", "chapter2"));
		assertEquals(View.GONE, catalog.findViewById(R.id.earn_coins_button).getVisibility());
		catalog.findViewById(R.id.unlock_chapter_button).performClick();
		returnResult(catalog);
		assertEquals("[1.0]", reported("chapter2"));

		catalog = openDebug(params("itemId", "chapter3"));
		// Backing out of the screen reports nothing for the item.
		catalog.onBackPressed();
		returnResult(catalog);
		assertEquals("[]", reported("chapter3"));
	}

	@Test
	public void sponsorPayReportsUnlockedItemAndCoinsAndRestoresCurrencies() throws Exception {
		ActivityController<MainActivity> controller = start();
		// The start from the shipped settings chose SponsorPay.
		assertTrue(Game.logged("IntegrationActivity", "Offers initialised: SponsorPay") > 0);
		String version = "20130729";
		// A request with another version and without itemName or userId must fail with
		// IllegalStateException, either from the call itself or from the work that idle runs.
		assertThrows(IllegalStateException.class, () -> {
			OffersManager.openCatalog(params("itemId", "ch3", "appId", "11", "appName", "Lands", "version", "1"));
			idle();
		});

		OffersManager.openCatalog(params("itemId", "ch3", "itemName", "Chapter 3", "appId", "11", "appName",
				"Lands", "version", version, "userId", "player1"));
		// A currency request made while the item's wall from the previous line is still open.
		OffersManager.openCatalog(params("isCurrency", "true", "appId", "12", "appName", "Lands", "version", version));
		idle();
		Intent wall = shadowOf(mActivity).getNextStartedActivity();
		assertNull("a second wall is refused while one is up", shadowOf(mActivity).getNextStartedActivity());
		// A no-op task run through AsyncTask.execute; other.get waits up to 20 s and throws
		// TimeoutException if the task never ran.
		FutureTask<Void> other = new FutureTask<Void>(() -> null);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				other.run();
				return null;
			}
		}.execute();
		other.get(20, TimeUnit.SECONDS); // the app's other tasks still run beside the polling
		// The item's wall is completed with 0 coins, yet ch3 is later reported as 1.0.
		complete(wall, 0);

		// With the first wall closed, the currency request now opens its own wall; completing it
		// with 40 coins yields 40.0 for appId 12.
		OffersManager.openCatalog(params("isCurrency", "true", "appId", "12", "appName", "Lands", "version", version));
		idle();
		complete(shadowOf(mActivity).getNextStartedActivity(), 40);
		// Both rewards arrive from another thread, so they are awaited rather than read at once.
		await("ch3", "1.0");
		await("12", "40.0");

		controller.pause().stop().destroy();
		// Stopped before the restart so that the old task cannot report into the new activity; the
		// @After hook runs it again at the end.
		stopPolling();
		String saved = mActivity.getSharedPreferences("sponsor_pay_preferences", Context.MODE_PRIVATE)
				.getString("currency_list", "");
		// The saved currency list must hold the currency opened above as "12,Lands".
		assertTrue(saved, saved.contains("12,Lands"));
		// Appends another pair by hand, so the restart must restore a currency this run never
		// opened.
		mActivity.getSharedPreferences("sponsor_pay_preferences", Context.MODE_PRIVATE).edit()
				.putString("currency_list", saved + ",77,Old").commit();
		start();
		// An offer completed on the wall for currency 77 is reported as 7.0 after the restart.
		Robolectric.buildActivity(OfferWallActivity.class, SponsorPayPublisher.getIntentForOfferWallActivity(mActivity,
				"player1", false, "77")).setup().get().completeOffer(7);
		await("77", "7.0");
	}

	/**
	 * SponsorPay's polling never ends by itself: stop it and wait for its thread, so no later start
	 * gets its reports; the next start gets a fresh task, as a new process would.
	 */
	@After
	public void stopPolling() throws Exception {
		// Reads the static sAsyncTask field by reflection.
		Field field = SponsorPayOffers.class.getDeclaredField("sAsyncTask");
		field.setAccessible(true);
		AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) field.get(null);
		// Only a running task is cancelled; a pending or finished task is left as it is.
		if (task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
			// Checks every 20 ms for up to 250 rounds, about 5 s, and idles the main looper each
			// round, because AsyncTask marks itself FINISHED from work posted to the main thread.
			for (int i = 0; i < 250 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
		}
		// The new instance is discarded; only the fact that it was constructed matters here.
		Constructor<SponsorPayOffers> fresh = SponsorPayOffers.class.getDeclaredConstructor();
		fresh.setAccessible(true);
		fresh.newInstance();
	}

	@Test
	public void getJarConnectsFirstThenRedeemsEarnAndPurchaseVouchers() throws Exception {
		use("<offers name=\"GetJar\"/>");
		OffersManager.openCatalog(params("isCurrency", "true", "itemId", "gold"));
		idle();
		// Right after init GetJar is still connecting, so the first request starts no screen.
		assertNull(shadowOf(mActivity).getNextStartedActivity());
		// One second on the main looper lets the connection finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		OffersManager.openCatalog(params("isCurrency", "true", "itemId", "gold"));
		idle();
		GetjarActivity earn = Robolectric.buildActivity(GetjarActivity.class,
				shadowOf(mActivity).getNextStartedActivity()).setup().get();
		// An earn voucher of 75 is reported as 75.0 under the request's itemId "gold". Unlike
		// SponsorPay, the currency is keyed by itemId, not appId.
		earn.complete(75);
		returnResult(earn);
		await("gold", "75.0");

		OffersManager.openCatalog(params("itemId", "sword", "itemName", "Sword", "itemDescription", "A sword",
				"itemAmount", "10"));
		idle();
		GetjarActivity buy = Robolectric.buildActivity(GetjarActivity.class,
				shadowOf(mActivity).getNextStartedActivity()).setup().get();
		// A purchase voucher completed with 0 still reports 1.0 for the item.
		buy.complete(0);
		returnResult(buy);
		await("sword", "1.0");
	}

	@Test
	public void unityAdsRewardsCompletedUnskippedVideoAfterFetch() throws Exception {
		use("<offers name=\"UnityAds\"/>");
		Map<String, String> video = params("zone", "rewarded", "itemId", "bonus");
		// UnityAds is not available until its fetch completes, and a video ended before then
		// reports nothing.
		assertFalse(OffersManager.isAvailable(video));
		OffersManager.openCatalog(video);
		idle();
		UnityAds.endVideo(false);
		assertEquals("[]", reported("bonus"));

		// One second on the main looper completes the fetch.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(OffersManager.isAvailable(video));
		OffersManager.openCatalog(video);
		idle();
		UnityAds.endVideo(false);
		assertEquals("[1.0]", reported("bonus"));

		OffersManager.openCatalog(params("zone", "rewarded", "itemId", "bonus2"));
		idle();
		// endVideo(true) reports nothing for bonus2, while endVideo(false) after the fetch
		// reported 1.0.
		UnityAds.endVideo(true);
		assertEquals("[]", reported("bonus2"));
	}

	@Test
	public void adColonyShowsZoneVideoAndReportsReward() throws Exception {
		// Zone vz42 grants 5 gems; the video attribute of the settings maps the request's zoneId
		// "video" to vz42.
		AdColony.setZoneReward("vz42", "gems", 5);
		use("<offers name=\"AdColony\" video=\"vz42\"/>");
		assertFalse(OffersManager.isAvailable(params("zoneId", "video")));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(OffersManager.isAvailable(params("zoneId", "video")));
		// A zoneId without a matching attribute is not available.
		assertFalse(OffersManager.isAvailable(params("zoneId", "other")));

		OffersManager.openCatalog(params("zoneId", "video"));
		// No explicit idle is needed here, because reported() idles both loopers before reading.
		assertEquals("[5.0]", reported("gems"));
	}

	@Test
	public void supersonicScalesOfferwallCreditsAndSkipsTotals() throws Exception {
		// A reward_scale of 0.5 halves credits: 50 offerwall credits become 25.0, and 4 video
		// hearts become 2.0.
		use("<offers name=\"Supersonic\" reward_scale=\"0.5\"/>");
		assertTrue(OffersManager.isAvailable(params()));

		OffersManager.openCatalog(params("itemId", "gems"));
		idle();
		SupersonicFactory.completeOffer(50);
		idle();
		// Querying the credits again must not report the total a second time; the list still holds
		// one entry.
		SupersonicFactory.getInstance().getOfferwallCredits();
		assertEquals("[25.0]", reported("gems"));

		assertTrue(OffersManager.isAvailable(params("rewarded_video", "true")));
		// A rewarded video is reported under the reward's own name, hearts, since the request
		// carries no itemId.
		OffersManager.openCatalog(params("rewarded_video", "true", "placement", "p1"));
		idle();
		SupersonicFactory.watchVideo("hearts", 4);
		assertEquals("[2.0]", reported("hearts"));
	}

	@Test
	public void fyberReportsEngagementDeltaForItem() throws Exception {
		use("<offers name=\"Fyber\"/>");
		assertTrue(availableFromGameThread(params("zone", "z1")));

		OffersManager.openCatalog(params("zone", "z1", "itemId", "energy"));
		idle();
		// Completing the engagement with 15 coins reports 15.0 for the item.
		complete(shadowOf(mActivity).getNextStartedActivity(), 15);
		assertEquals("[15.0]", reported("energy"));

		// With the client's engagement count at zero the zone is not available; finally puts the
		// count back even if the assertion fails.
		int left = SPBrandEngageClient.sEngagements;
		SPBrandEngageClient.sEngagements = 0;
		try {
			assertFalse(availableFromGameThread(params("zone", "z1")));
		} finally {
			SPBrandEngageClient.sEngagements = left;
		}
	}

	private ActivityController<MainActivity> start() {
		// setup() runs the full create, start and resume sequence, so MainActivity's own start has
		// run before the test continues.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		mActivity = controller.get();
		return controller;
	}

	/** Starts the game, then hands OffersManager these settings as the start does. */
	private void use(String offers) throws Exception {
		start();
		OffersManager.init(mActivity, Game.element(offers));
		// Replays create with no saved state, then start, then resume, in the order the activity
		// lifecycle calls them.
		OffersManager.onCreate(null);
		OffersManager.onStart();
		OffersManager.onResume();
	}

	/**
	 * Opens a catalog, requires the started screen to be TestOfferActivity, and builds that screen
	 * from the same intent so the test can press its buttons.
	 */
	private Activity openDebug(Map<String, String> params) {
		OffersManager.openCatalog(params);
		idle();
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(TestOfferActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(TestOfferActivity.class, intent).setup().get();
	}

	/** The user completes the offer on the wall or engagement screen the intent opens. */
	private void complete(Intent screen, double coins) {
		// Picks the screen by the intent's component: the offer wall, or else the brand-engage
		// video screen; either way its result goes back to MainActivity.
		if (screen.getComponent().getClassName().equals(OfferWallActivity.class.getName())) {
			OfferWallActivity wall = Robolectric.buildActivity(OfferWallActivity.class, screen).setup().get();
			wall.completeOffer(coins);
			returnResult(wall);
		} else {
			SPBrandEngageActivity video = Robolectric.buildActivity(SPBrandEngageActivity.class, screen).setup().get();
			video.complete(coins);
			returnResult(video);
		}
	}

	/**
	 * Gives MainActivity the finished screen's result code and intent; Robolectric matches the
	 * request by the intent that started the screen, then idle lets the game receive the outcome.
	 */
	private void returnResult(Activity finished) {
		shadowOf(mActivity).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		idle();
	}

	private boolean availableFromGameThread(Map<String, String> params) throws Exception {
		// Runs isAvailable on a new thread while this thread idles both loopers every 20 ms, so
		// the call can finish even if it waits on work posted to them.
		FutureTask<Boolean> task = new FutureTask<>(() -> OffersManager.isAvailable(params));
		new Thread(task).start();
		while (!task.isDone()) {
			idle();
			Thread.sleep(20);
		}
		return task.get();
	}

	/**
	 * Main looper first, then the game looper, so work that the main thread posts to the game
	 * thread also runs within this call.
	 */
	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(mActivity.getGameThread().getLooper()).idle();
	}

	/** The amounts the game received for this offer id (OnOfferInstalled). */
	private String reported(String id) {
		// Idles first so that posted reports are logged, then keeps the text after
		// "OffersManager.OnOfferInstalled <id> "; for example one 250.0 report gives "[250.0]",
		// and no report gives "[]".
		idle();
		List<String> got = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameEngine")) {
			if (item.msg.startsWith("OffersManager.OnOfferInstalled " + id + " ")) {
				got.add(item.msg.substring(("OffersManager.OnOfferInstalled " + id + " ").length()));
			}
		}
		return got.toString();
	}

	/** Waits (up to 15 s) for the polling or the SDK's thread to hand the game this amount. */
	private void await(String id, String amount) throws InterruptedException {
		// 300 checks 50 ms apart make up the 15 s; on failure the assertion message shows what was
		// reported.
		for (int i = 0; i < 300 && !reported(id).contains(amount); i++) {
			Thread.sleep(50);
		}
		assertTrue(reported(id), reported(id).contains(amount));
	}

	/**
	 * Pairs consecutive arguments as key and value; an odd count throws
	 * ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
	 */
	private static Map<String, String> params(String... keyValues) {
		Map<String, String> map = new HashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}
}
