// Stand-in for the Getjar SDK (com.getjar.sdk), written from the project's calls (GetJarOffers).
// connect() completes after a short handshake on the main looper; the earn and purchase screens are
// GetjarActivity, whose vouchers redeemVoucher redeems once (0, then 3 "already redeemed").
package com.getjar.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Connects after 500 ms on the main looper, failing when the builder's app token is null;
 * redeemVoucher answers 1 for an unknown token, 0 on its first redemption, then 3.
 */
public class GetjarClient {
	/** Vouchers issued by GetjarActivity: token to signed transaction data. */
	static final Map<String, String> sVouchers = new HashMap<String, String>();
	static final Map<String, String> sRedeemed = new HashMap<String, String>();

	private final Builder mBuilder;
	private boolean mConnected;

	private GetjarClient(Builder builder) {
		mBuilder = builder;
	}

	public void connect() {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				if (mBuilder.mAppToken == null) {
					mBuilder.mConnection.onConnectionFailed(new GetjarConnectionResult(null));
					return;
				}
				mConnected = true;
				mBuilder.mConnection.onConnected();
			}
		}, 500);
	}

	public boolean isConnected() { return mConnected; }

	public Intent getEarnIntent(String currencyKey) {
		return new Intent(mBuilder.mActivity, GetjarActivity.class).putExtra(GetjarActivity.EXTRA_CURRENCY_KEY, currencyKey);
	}

	public Intent getPurchaseIntent(String productId, String name, String description, long amount) {
		return new Intent(mBuilder.mActivity, GetjarActivity.class).putExtra(GetjarActivity.EXTRA_PRODUCT_ID, productId)
				.putExtra(GetjarActivity.EXTRA_AMOUNT, amount);
	}

	public void redeemVoucher(String token, String developerPayload, OnGetjarVoucherRedeemedListener listener) {
		String data;
		int status;
		synchronized (sVouchers) {
			data = sVouchers.get(token);
			status = data == null ? 1 : sRedeemed.containsKey(token) ? 3 : 0;
			if (status == 0)
				sRedeemed.put(token, developerPayload);
		}
		listener.onVoucherRedeemed(status, status == 0 ? new GetjarVoucherRedeemedResult(data) : null);
	}

	public void confirmVoucher(String token) {
	}

	public static class Builder {
		final String mAppToken;
		final Activity mActivity;
		final GetjarConnectionCallbacks mConnection;

		public Builder(String appToken, Activity activity, Intent intent, OnGetjarWorkFinishedListener workFinished,
				GetjarConnectionCallbacks connection) {
			mAppToken = appToken;
			mActivity = activity;
			mConnection = connection;
		}

		public Builder setAccountPickerTitle(String title) {
			return this;
		}

		public GetjarClient create() {
			return new GetjarClient(this);
		}
	}
}
