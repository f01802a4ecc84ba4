// Stand-in for the SponsorPay SDK (com.sponsorpay.sdk.android), written from the project's calls
// (SponsorPayOffers, SponsorPayWrapper). Offer walls open OfferWallActivity; the coin and unlock
// requests answer from what was earned there, on the main looper.
package com.sponsorpay.sdk.android.publisher;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sponsorpay.sdk.android.SponsorPay;
import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerDeltaOfCoinsResponse;
import com.sponsorpay.sdk.android.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.sdk.android.publisher.unlock.SPUnlockResponseListener;
import com.sponsorpay.sdk.android.publisher.unlock.UnlockedItemsResponse;

import java.util.HashMap;

/**
 * Answers the coin and unlock requests from in-memory state that OfferWallActivity fills, posting
 * each answer to the main looper; the real SDK asks SponsorPay's servers over the network instead.
 */
public class SponsorPayPublisher {

	public static Intent getIntentForUnlockOfferWallActivity(Context context, String itemId, String itemName) {
		return getIntentForUnlockOfferWallActivity(context, SponsorPay.sUserId, itemId, itemName);
	}

	public static Intent getIntentForUnlockOfferWallActivity(Context context, String userId, String itemId, String itemName) {
		return wall(context, userId, SponsorPay.sAppId).putExtra(OfferWallActivity.EXTRA_ITEM_ID, itemId);
	}

	public static Intent getIntentForOfferWallActivity(Context context, boolean shouldStayOpen) {
		return getIntentForOfferWallActivity(context, SponsorPay.sUserId, shouldStayOpen, SponsorPay.sAppId);
	}

	public static Intent getIntentForOfferWallActivity(Context context, String userId, boolean shouldStayOpen, String appId) {
		return wall(context, userId, appId).putExtra(OfferWallActivity.EXTRA_STAY_OPEN, shouldStayOpen);
	}

	private static Intent wall(Context context, String userId, String appId) {
		if (userId == null)
			throw new IllegalStateException("SponsorPay was not started");
		return new Intent(context, OfferWallActivity.class).putExtra(OfferWallActivity.EXTRA_USER_ID, userId)
				.putExtra(OfferWallActivity.EXTRA_APP_ID, appId);
	}

	public static void requestNewCoins(Context context, SPCurrencyServerListener listener) {
		requestNewCoins(context, SponsorPay.sUserId, listener, null, SponsorPay.sSecurityToken, SponsorPay.sAppId);
	}

	public static void requestNewCoins(Context context, String userId, final SPCurrencyServerListener listener,
			String transactionId, String securityToken, String appId) {
		// transactionId and securityToken are ignored, and each call removes the whole stored
		// total for that app and user, whereas the real SDK uses the security token to check the
		// server's signed answer.
		if (userId == null || appId == null)
			throw new IllegalStateException("SponsorPay was not started");
		Double delta;
		synchronized (OfferWallActivity.sCoins) {
			delta = OfferWallActivity.sCoins.remove(appId + "/" + userId);
		}
		final double coins = delta == null ? 0 : delta;
		post(new Runnable() {
			public void run() { listener.onSPCurrencyDeltaReceived(new CurrencyServerDeltaOfCoinsResponse(coins)); }
		});
	}

	public static void requestUnlockItemsStatus(Context context, SPUnlockResponseListener listener) {
		requestUnlockItemsStatus(context, SponsorPay.sUserId, listener, SponsorPay.sSecurityToken);
	}

	public static void requestUnlockItemsStatus(Context context, String userId, final SPUnlockResponseListener listener,
			String securityToken) {
		if (userId == null) {
			post(new Runnable() {
				public void run() { listener.onSPUnlockRequestError(new AbstractResponse("ERROR_INVALID_USER", "no user id")); }
			});
			return;
		}
		final UnlockedItemsResponse response;
		synchronized (OfferWallActivity.sItems) {
			HashMap<String, Boolean> items = OfferWallActivity.sItems.get(userId);
			response = new UnlockedItemsResponse(items == null ? new HashMap<String, Boolean>() : items);
		}
		post(new Runnable() {
			public void run() { listener.onSPUnlockItemsStatusResponseReceived(response); }
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
