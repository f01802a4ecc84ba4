/*
 * Connects the app's offer manager to the SponsorPay SDK through one static instance. openCatalog
 * starts the SDK for an app id and opens either the currency wall or the unlock wall. It then
 * records the item in a shared static map and starts a background loop that keeps polling:
 * currency items ask for new coins, other items ask for unlock status, and each result is credited
 * through offerInstalled. Currency items are written to preferences on destroy and read back by
 * init, which restarts polling. sActivity must be set before init or openCatalog runs.
 */
package com.telvinix.offers.sponsorpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.sponsorpay.sdk.android.SponsorPay;
import com.sponsorpay.sdk.android.publisher.AbstractResponse;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;
import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerAbstractResponse;
import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerDeltaOfCoinsResponse;
import com.sponsorpay.sdk.android.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.sdk.android.publisher.unlock.SPUnlockResponseListener;
import com.sponsorpay.sdk.android.publisher.unlock.UnlockedItemsResponse;
import com.sponsorpay.sdk.android.publisher.unlock.UnlockedItemsResponse.Item;
import com.telvinix.diag.Log;
import com.telvinix.offers.manager.AndroidOffers;

import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SponsorPayOffers extends AndroidOffers {
  private static final String TAG = "TelvinixSponsorPayWrapper";
	/**
	 * Set after either wall starts with startActivityForResult and cleared when the result with
	 * request code 255 comes back; while it is set, both openers refuse to open another wall.
	 */
	private static final AtomicBoolean sIsOfferWallOpen = new AtomicBoolean(false);
	/**
	 * Items to poll, keyed by app id, so a later catalog for the same app replaces the earlier
	 * entry.
	 */
	private static Map<String, OffersItem> sItemsList = new ConcurrentHashMap<String, OffersItem>();
	private static final String CURRENCY_TO_REQUEST = "currency_list";
	private static final String PREFERENCES = "sponsor_pay_preferences";
	private static final String VERSION_STAMP = "version";
	private static final String VERSION_VALUE = "20130729";
  /**
   * Pause between polling rounds in milliseconds; openCatalog lowers it to 3000, each credit
   * through offerInstalled sets it back to 10000, and the loop reads it again before every sleep.
   */
  private static int sCheckInterval = 10000;
  private static final String PREFERENCES_USER_ID = "user_id";
  private static final String PROPERTY_SECURITY_TOKEN = "sponsor_pay_security_token";
  private static final String PROPERTY_APP_ID = "sponsor_pay_app_id";
  private static String sSecurityToken;

  private static String sAppId;
  private static String sUserId = null;
  /**
   * Single polling task built by the constructor; both starters check its status so that a second
   * loop is not started while one runs.
   */
  private static CheckAsyncTask sAsyncTask;

	public static SponsorPayOffers instance;
	static {
		instance = new SponsorPayOffers();
	}

	private SponsorPayOffers() {
		sAsyncTask = new CheckAsyncTask();
	}

  @Override
  public void onCreate(Bundle savedInstanceState) {
  }

  @Override
  public void onStart() {
  }

	@Override
	public void onResume() {
  }

	@Override
	public void onPause() {
	}

  @Override
  public void onStop() {
  }

  @Override
  public void onDestroy() { saveCurrenciesToRestore(); }

  @Override
  public void onRestart() {
  }

	@Override
	protected void offerInstalled(String id, double count) {
    // Restores the slow polling pace once a reward arrives, then passes the credit up.
    sCheckInterval = 10000;
		super.offerInstalled(id, count);
	}

	@Override
	public boolean isAvailable(Map<String, String> parameters) {
		return true;
	}

	@Override
	public void init(Map<String, String> params) {
    // Reloads saved currencies after storing the token and app id; polling starts only if
    // something was restored and the task is not already running.
    sSecurityToken = findParameter(params, PROPERTY_SECURITY_TOKEN);
    sAppId = findParameter(params, PROPERTY_APP_ID);
    restoreCurrencies();
    if (!sItemsList.isEmpty() && sAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
      sAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
  }

	/**
	 * Writes currency items only, as one flat comma list of app id and name pairs (items A/Alpha
	 * and B/Beta give "A,Alpha,B,Beta"), together with the stamp that restoreCurrencies checks.
	 */
	private void saveCurrenciesToRestore() {
		SharedPreferences prefs = sActivity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		String res = "";
		for(Entry<String,OffersItem>  entry : sItemsList.entrySet()) {
			OffersItem item = entry.getValue();
			if (item.mIsCurrency) {
				if (res.length() > 0) {
					res += ",";
				}
				res += item.mAppId + "," + item.mAppName;
			}
		}
		editor.putString(CURRENCY_TO_REQUEST, res);
		editor.putString(VERSION_STAMP, VERSION_VALUE);
		editor.commit();
		Log.d(TAG, "Currencies has been saved: " + res);
	}

	private void restoreCurrencies() {
		SharedPreferences prefs = sActivity.getSharedPreferences(PREFERENCES,
													Context.MODE_PRIVATE);
		// Data saved under another stamp, or under none, is ignored.
		String ver =  prefs.getString(VERSION_STAMP, "");
		if (!VERSION_VALUE.equals(ver))
			return;

		String results = prefs.getString(CURRENCY_TO_REQUEST, "");
		String[] values = results.split(",");
		// Pairs are rebuilt two values at a time: "A,Alpha,B,Beta" gives four values and two
		// items, while an odd count, such as the single value a missing entry splits into,
		// restores nothing.
		if(values.length % 2 == 0){
			for (int i = 0; i < values.length; i+=2) {
				sItemsList.put(values[i], new OffersItem(values[i], values[i + 1], "", "", true));
			}
		}
	}

  @Override
  public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    // 255 is the request code that both walls are started with, so only their result clears the
    // open flag.
    if (requestCode == 255) {
      onOfferWallClosed();
    }
  }

	private void restoreTransactions() {
		checkOfferInstall(null, getUserID());
	}

	/**
	 * Restarts the SDK for this currency's app id and name with the current user id, then asks for
	 * coins earned since the last request; the delta the listener receives is credited under the
	 * app id.
	 */
	private void requestCurrency(final String id, final String name) {
		SPCurrencyServerListener requestListener = new SPCurrencyServerListener() {

			@Override
			public void onSPCurrencyServerError(CurrencyServerAbstractResponse response) {
				Log.e(TAG, "Error has occured. Code:  " + response.getErrorCode()
								+ ". Message: " + response.getErrorMessage());
			}

			@Override
			public void onSPCurrencyDeltaReceived(
							CurrencyServerDeltaOfCoinsResponse transaction) {
				double deltaOfCoins = transaction.getDeltaOfCoins();
				Log.v(TAG, "Add " + deltaOfCoins + " to balance. Id: " + id + ". Name: " + name);
				offerInstalled(id, deltaOfCoins);
			}
		};
		// Runtime exceptions from the SDK are logged here, so one failing item does not end the
		// polling loop.
		try {
			Log.i(TAG, "Request. Id: " + id + ". Name: " + name);
			SponsorPay.start(id, getUserID(), name, sActivity.getApplicationContext());
			SponsorPayPublisher.requestNewCoins(
							sActivity.getApplicationContext(),
							requestListener);
		} catch (RuntimeException ex) {
			Log.e(TAG, "Request failed. Id: " + id, ex);
		}
	}

	private static void onOfferWallClosed() {
		Log.d(TAG, "Offerwall closed!");
		sIsOfferWallOpen.set(false);
	}

	/**
	 * Opens the unlock wall for one item; the flag is set only after startActivityForResult
	 * returns, so a failure leaves it clear.
	 */
	private void openOfferWall(String appId, String appName) {
		if (sActivity == null) {
			Log.w(TAG, "openOfferWall(): SponsorPay does not started");
			return;
		}

		if (isOfferWallOpen()) {
			Log.w(TAG, "OfferWall already open");
			return;
		}

		try {
			Intent offerWallIntent = SponsorPayPublisher.getIntentForUnlockOfferWallActivity(
              sActivity.getApplicationContext(), appId, appName);

			sActivity.startActivityForResult(offerWallIntent, 255);

			sIsOfferWallOpen.set(true);
		} catch (Throwable t) {
			Log.e(TAG, "openOfferWall(): can't get intent: " + t.getMessage());
		}
	}

	private static boolean isOfferWallOpen() {
		return sIsOfferWallOpen.get();
	}

	/**
	 * Single-argument form called by the polling loop; it returns quietly when no activity is set.
	 */
	private void checkOfferInstall(String appId) {
		if (sActivity == null) {
			Log.w(TAG, "openOfferWall(): SponsorPay does not started");
			return;
		}
		checkOfferInstall(appId, getUserID());
	}

	/**
	 * Same guards and flag handling as openOfferWall, but the intent comes from
	 * getIntentForOfferWallActivity and no item is passed.
	 */
	private void openCurrencyOfferWall() {
		if (sActivity == null) {
			Log.w(TAG, "openOfferWall(): SponsorPay does not started");
			return;
		}

		if (isOfferWallOpen()) {
			Log.w(TAG, "OfferWall already open");
			return;
		}

		try {
			Intent offerWallIntent = SponsorPayPublisher.getIntentForOfferWallActivity(
              sActivity.getApplicationContext(),
							true);

      sActivity.startActivityForResult(offerWallIntent, 255);

			sIsOfferWallOpen.set(true);
		} catch (Throwable t) {
			Log.e(TAG, "openOfferWall(): can't get intent: " + t.getMessage());
		}
	}

	private void checkOfferInstall(String appId, String userId) {
		Log.d(TAG, "check user installments for user id: " + userId);
		// The status request does not pass appId; the checker only stores it.
		SponsorPayPublisher.requestUnlockItemsStatus(sActivity.getApplicationContext(),
						new OfferInstallChecker(appId));
	}

	/**
	 * Prefers the id set by openCatalog, then the one saved in preferences; otherwise it makes one
	 * (a random UUID in debug mode, else the device serial) and saves it, so later calls read the
	 * same value.
	 */
	private String getUserID() {
		if (sUserId != null) {
			return sUserId;
		}
		SharedPreferences prefs = sActivity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String userID = prefs.getString(PREFERENCES_USER_ID, "");

		if (userID == null || userID.length() == 0) {
			userID = isDebugMode() ? UUID.randomUUID().toString() : Build.SERIAL;
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(PREFERENCES_USER_ID, userID);
			editor.commit();
			Log.d(TAG, "New guid is: " + userID);
		}
		return userID;
	}

	private static int mResumeCount;
	private void onResume(Activity context) {
		if (sActivity == null)
			return;

		if ((mResumeCount++ == 0) && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO)) {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
			}
		}
		onOfferWallClosed();
	}

  private class CheckAsyncTask extends AsyncTask<Void, Void, Boolean> {
    @Override
    protected Boolean doInBackground(Void... voids) {
      try {
        // Runs until the thread is interrupted; each round polls every stored item and then sleeps
        // for the current interval.
        while (true) {
          // Iterates the shared map from the background thread while openCatalog may put into it
          // on the caller's thread; a concurrent map allows that.
          for (Entry<String,OffersItem>  entry : sItemsList.entrySet()) {
            OffersItem item = entry.getValue();
            if (item.mIsCurrency) {
              requestCurrency(item.mAppId, item.mAppName);
            } else {
              checkOfferInstall(item.mItemId);
            }
          }
          Thread.sleep(sCheckInterval);
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      return null;
    }
  }


	/**
	 * Listener for unlock status: every unlocked item in the response is credited with a count of
	 * 1 under its own id, and errors are only logged.
	 */
	final class OfferInstallChecker implements SPUnlockResponseListener {
		String mCheckedItem;
		public OfferInstallChecker(String id) {
			super();
			mCheckedItem = id;
		}

		public OfferInstallChecker() {
			super();
		}

		@Override
		public void onSPUnlockItemsStatusResponseReceived(UnlockedItemsResponse response) {
			Map<String, Item> items = response.getItems();
			for (Item item : items.values()) {
				Log.d(TAG, "Item for unlock: " + item.getId() + ", unlocked: " + item.isUnlocked());
				if (item.isUnlocked()) {
					offerInstalled(item.getId(), 1);
				}
			}
		}

		@Override
		public void onSPUnlockRequestError(AbstractResponse error) {
			Log.d(TAG, "Error in unlock response: " + error.getErrorMessage());
		}
	}

	/**
	 * Polling record for one opened catalog; mIsCurrency picks coin requests over unlock checks,
	 * and currency items restored from preferences have empty item fields.
	 */
	class OffersItem {
		String mAppId;
		String mAppName;
		String mItemId;
		String mItemName;
		boolean mIsCurrency;

		OffersItem(String appId, String appName, String itemId, String itemName, boolean isCurrency) {
			super();
			this.mAppId = appId;
			this.mAppName = appName;
			this.mItemId = itemId;
			this.mItemName = itemName;
			this.mIsCurrency = isCurrency;
		}
	}

	@Override
	public void openCatalog(Map<String, String> params) {
		String item_id = params.get("itemId");
		String item_name = params.get("itemName");
		// isCurrency counts only when the value is exactly "true".
		boolean is_currency = (params.get("isCurrency") != null &&
										params.get("isCurrency").compareTo("true") == 0);
		String appId = params.get("appId");
		String appName = params.get("appName");
		String version = params.get("version");
		String userId = params.get("userId");
		// A non-empty userId replaces the user id for this call and later ones.
		if (userId != null && !userId.isEmpty()) {
			sUserId = userId;
		}
		// A wrong version throws before the SDK is started or anything is stored.
		if (!VERSION_VALUE.equals(version)) {
			throw new IllegalStateException("Invalid SponsorPay version. Check parameters.");
		}

		SponsorPay.start(appId, getUserID(), appName, sActivity.getApplicationContext());

		if (is_currency) {
			openCurrencyOfferWall();
		} else {
			openOfferWall(item_id, item_name);
		}
		sItemsList.put(appId, new OffersItem(appId, appName, item_id, item_name, is_currency));

		// Polls faster while a reward may be pending; offerInstalled sets it back to 10000.
		sCheckInterval = 3000;
		if (sAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
			// The loop never ends, so it runs on the pool and not on the serial executor that the
			// app's other tasks share.
			sAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
}
