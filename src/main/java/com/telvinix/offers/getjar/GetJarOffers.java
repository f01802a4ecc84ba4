/*
 * Wraps the Getjar client as an offers provider. `init` builds the client from the app token in
 * the config parameters and queues the launching activity's intent, and `onStart` connects it.
 * `openCatalog` starts an earn or purchase activity when connected; otherwise it launches a stored
 * resolution intent or reconnects. Intents from those activities and from the client's background
 * listener go into one de-duplicating queue, which is drained on a single worker thread once
 * connected, redeeming any voucher intents. Successful redemptions run on the UI thread, report
 * the reward through `offerInstalled` and then confirm the voucher.
 */
package com.telvinix.offers.getjar;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.getjar.sdk.GetjarClient;
import com.getjar.sdk.GetjarConnectionCallbacks;
import com.getjar.sdk.GetjarConnectionResult;
import com.getjar.sdk.GetjarVoucherRedeemedResult;
import com.getjar.sdk.OnGetjarVoucherRedeemedListener;
import com.getjar.sdk.OnGetjarWorkFinishedListener;
import com.telvinix.diag.Log;
import com.telvinix.offers.manager.AndroidOffers;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief Wrapper of GetJar library, implements AndroidOffers methods
 */
public final class GetJarOffers extends AndroidOffers {
	/**
	 * Single shared instance; `OffersManager` calls `register` on it with the name "GetJar" in its
	 * static block.
	 */
	public static GetJarOffers instance = new GetJarOffers();

	// 'transaction_type' field in signed payload
	private static final String GJ_TRANSACTION_TYPE = "transaction_type";
	// 'transaction_type' values
	private static final String GJ_EARN = "EARN";
	/**
	 * `processItem` grants a reward only for these two types; any other type still has its voucher
	 * confirmed.
	 */
	private static final String GJ_PURCHASE_UNMANAGED = "PURCHASE_UNMANAGED";

	// various string ids, used to access values from config file
	private static final String PROPERTY_APP_TOKEN = "getjar_app_token";

	private static final String TAG = "TelvinixSponsorPayWrapper";
	// activity request codes
	private static final int REQUEST_ENSURE_USER = 901;
	private static final int REQUEST_EARN = 902;
	private static final int REQUEST_PURCHASE = 903;

	/**
	 * One worker thread, so queue-draining tasks run one after another, never at the same time.
	 */
	private static final ExecutorService sExecutorService = Executors.newSingleThreadExecutor();

	/**
	 * Null until `init` runs; `onStart`, `openCatalog` and `processReceivedIntents` dereference
	 * it, so `init` must come first.
	 */
	private GetjarClient mGetJar;

	/**
	 * Set by `onConnectionFailed` and consumed by `openCatalog`, which launches it once and then
	 * clears it.
	 */
	private Intent _pendingResolutionIntent = null;

	/**
	 * Holds Getjar-flagged intents until the client is connected; duplicates are detected through
	 * `GetjarIntentWrapper` equality in `contains`.
	 */
	private LinkedBlockingQueue<GetjarIntentWrapper> _receivedIntents = new LinkedBlockingQueue<GetjarIntentWrapper>();
	/**
	 * Guards the drain loop so only one pass removes intents from the queue at a time.
	 */
	private final Object _processIntentsLock = new Object();

	/**
	 * Background listener for the client. Enqueues the results intent
	 * once the client's work has finished.
	 */
	private OnGetjarWorkFinishedListener backgroundListener = new OnGetjarWorkFinishedListener() {
		@Override
		public void onWorkFinished(Intent resultsIntent) {
			Log.d(TAG, "onWorkFinished()");

			// Background results go through the same de-duplicating queue as activity results.
			enqueueGetjarIntent(resultsIntent);
		}
	};

	private GetjarConnectionCallbacks onConnectionListener = new GetjarConnectionCallbacks() {
		/**
		 * Called when the connection succeeds and a session is established
		 */
		@Override
		public void onConnected() {
			// Drains intents that were queued while the client was not yet connected.
			processReceivedIntents();
		}

		/**
		 * Called when the connection fails; keeps the resolution intent,
		 * if there is one, to be launched on the next catalog request.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public void onConnectionFailed(GetjarConnectionResult result) {
			if (result.hasResolution()) {
				_pendingResolutionIntent = result.getResolutionIntent();
			}
		}
	};

	/**
	 * Voucher redemption listener for the client. Grants the reward on a
	 * successful redemption and logs the failure otherwise.
	 */
	private OnGetjarVoucherRedeemedListener redeemListener = new OnGetjarVoucherRedeemedListener() {
		@Override
		public void onVoucherRedeemed(final int statusCode, final GetjarVoucherRedeemedResult redeemedResult) {
			Log.d(TAG, String.format(Locale.US, "onVoucherRedeemed() statusCode:%1$d", statusCode));

			// The redemption callback is not assumed to be on the UI thread, so reward handling is
			// posted there.
			sActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// 0: success, 3: voucher already redeemed
						if (statusCode == 0) {
							// A malformed signed payload throws `JSONException`, which is caught
							// below and only printed, so no reward is given.
							JSONObject signedPayloadJson = new JSONObject(redeemedResult.getSignedTransactionData());

							processItem(signedPayloadJson);

							Log.d(TAG, "onVoucherRedeemed() succeeded");
						} else {
							final String msg;
							if (statusCode == 3) {
								msg = "Voucher Already Redeemed";
							} else {
								msg = "Redeem fail";
							}

							Log.d(TAG, "onVoucherRedeemed(): " + msg);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onStart() {
	    // Each start reconnects; success or failure arrives through `onConnectionListener`.
	    mGetJar.connect();
    }

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onRestart() {

	}

	@Override
	public void openCatalog(Map<String, String> parameters) {
		if (mGetJar.isConnected()) {

			// Currency mode only when the value is exactly "true"; a missing value or "TRUE"
			// selects the purchase branch.
			boolean isCurrency = ( parameters.get("isCurrency") != null && parameters.get("isCurrency").compareTo("true") == 0 );

			String itemId = parameters.get("itemId");

			if ( isCurrency ) {
				Intent intent = mGetJar.getEarnIntent(itemId);
				sActivity.startActivityForResult(intent, REQUEST_EARN);

			} else {
				String itemName = parameters.get("itemName");
				String itemDescription = parameters.get("itemDescription");
				// `Long.parseLong` throws `NumberFormatException` if `itemAmount` is missing or
				// not a decimal integer, and nothing here catches it.
				long itemAmount = Long.parseLong(parameters.get("itemAmount"));

				Intent intent = mGetJar.getPurchaseIntent(itemId, itemName, itemDescription, itemAmount);
				sActivity.startActivityForResult(intent, REQUEST_PURCHASE);
			}

		} else {
			if (_pendingResolutionIntent != null) {
				// The resolution intent is launched only once; clearing it makes the next call
				// reconnect instead.
				sActivity.startActivityForResult(_pendingResolutionIntent, REQUEST_ENSURE_USER);
				_pendingResolutionIntent = null;
			} else {
				mGetJar.connect();
			}
		}
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_ENSURE_USER: {
			// Reconnects after the resolution activity returns, whatever its result code.
			mGetJar.connect();
			break;
		}

		case REQUEST_EARN: {
			if (resultCode == android.app.Activity.RESULT_OK) {
				// Only `RESULT_OK` results are queued; cancelled earn flows are dropped.
				enqueueGetjarIntent(data);
			}
			break;
		}

		case REQUEST_PURCHASE: {
			if (resultCode == android.app.Activity.RESULT_OK) {
				enqueueGetjarIntent(data);
			}
			break;
		}
		}
	}

	/**
	 * Queues the intent only if its boolean extra "getjar" is true and an equal wrapper is not
	 * already pending. It then always attempts processing, even when nothing was added. Processed
	 * intents leave the queue, so the same intent arriving later is queued again. The intent is
	 * dereferenced, so callers pass a non-null one.
	 */
	private void enqueueGetjarIntent(Intent intent) {
		// Any intents that have a Getjar flag must be enqueued for
		// de-duplication and serial processing.
		if (intent.getBooleanExtra("getjar", false)) {
			GetjarIntentWrapper wrappedIntent = new GetjarIntentWrapper(intent);

			if (!_receivedIntents.contains(wrappedIntent)) {
				_receivedIntents.add(wrappedIntent);
			}
		}

		processReceivedIntents();
	}

	/**
	 * Does nothing while disconnected; the queue is kept until `onConnected` calls this again.
	 */
	private void processReceivedIntents() {
		if (mGetJar.isConnected()) {
			// Enqueue a background task to process the intent.
			sExecutorService.execute(new Runnable() {
				@Override
				public void run() {
					try {
						synchronized (_processIntentsLock) {
							// process any externally-launched intents before
							// going any further.
							while (!_receivedIntents.isEmpty()) {
								Intent intent = _receivedIntents.remove().getIntent();

								String intentType = intent.getStringExtra("getjar.intent.type");

								// If the intent's type extra is "redeem_voucher",
								// then proceed to redeem the voucher token
								// (processing a purchase)
								if (!TextUtils.isEmpty(intentType)
										&& "redeem_voucher".equals(intentType)) {
									String voucherToken = intent.getStringExtra("getjar.voucher_token");
									String devPayload = "A custom string typically used to identify your user and/or transaction";

									// Redemption is asynchronous; its outcome arrives in
									// `redeemListener`.
									mGetJar.redeemVoucher(voucherToken, devPayload, redeemListener);
								}
							}
						}
					} catch (Exception e) {
						Log.e(TAG, "processReceivedIntents failed", e);
					}
				}
			});
		}
	}

	@Override
	public boolean isAvailable(Map<String, String> parameters) {
		// Reports availability regardless of the parameters passed in.
		return true;
	}

	@Override
	protected void init(Map<String, String> parameters) {
		String app_token = findParameter(parameters, PROPERTY_APP_TOKEN);

		GetjarClient.Builder builder = new GetjarClient.Builder(app_token, sActivity, sActivity.getIntent(),
				backgroundListener, onConnectionListener);

		builder.setAccountPickerTitle("Please pick an account to use with Getjar");

		mGetJar = builder.create();

		// If the activity was started by a Getjar intent, this queues it so it is redeemed once
		// the client connects.
		enqueueGetjarIntent(sActivity.getIntent());
	}

	//grant the reward from the signed payload and confirm the voucher
	private void processItem(JSONObject signedPayloadJson)
	{
		try {
			final String transaction_type = signedPayloadJson
				.getString(GJ_TRANSACTION_TYPE);

			// For EARN, reports the currency key with its amount; for example, a `currency_amount`
			// of 50 becomes `offerInstalled(key, 50.0)`.
			if ( transaction_type.equals(GJ_EARN) ) {
				final String itemId = signedPayloadJson
									.getString("currency_key");
				long itemAmount = signedPayloadJson
								.getLong("currency_amount");

				offerInstalled(itemId, itemAmount);
			} else
			if ( transaction_type.equals(GJ_PURCHASE_UNMANAGED) ) {
				final String itemId = signedPayloadJson
									.getString("developer_product_id");
				// An unmanaged purchase always counts as one item.
				offerInstalled(itemId, 1.0);
			}

			// Confirmation happens after the reward is reported. A missing `voucher_token` throws
			// here, so the reward is already granted but the voucher is not confirmed.
			String voucher_token = signedPayloadJson.getString("voucher_token");
			mGetJar.confirmVoucher(voucher_token);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
