// Stand-in for the SponsorPay SDK (com.sponsorpay.sdk.android), written from the project's calls
// (SponsorPayOffers, SponsorPayWrapper). The offer wall screen: completing an offer in it credits the
// user's coins for the app (currency wall) or unlocks the item (unlock wall), which later requests report.
package com.sponsorpay.sdk.android.publisher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class OfferWallActivity extends Activity {
	public static final String EXTRA_USER_ID = "EXTRA_USER_ID";
	public static final String EXTRA_APP_ID = "EXTRA_APP_ID";
	public static final String EXTRA_ITEM_ID = "EXTRA_UNLOCK_ITEM_ID";
	public static final String EXTRA_STAY_OPEN = "EXTRA_SHOULD_STAY_OPEN";

	/** Coins earned and not yet requested, by "appId/userId". */
	static final Map<String, Double> sCoins = new HashMap<String, Double>();
	/** Items offered to each user, by user id: item id to unlocked. */
	static final Map<String, HashMap<String, Boolean>> sItems = new HashMap<String, HashMap<String, Boolean>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String item = getIntent().getStringExtra(EXTRA_ITEM_ID);
		if (item != null) {
			synchronized (sItems) {
				HashMap<String, Boolean> items = sItems.get(user());
				if (items == null)
					sItems.put(user(), items = new HashMap<String, Boolean>());
				if (!items.containsKey(item))
					items.put(item, false);
			}
		}
	}

	private String user() {
		return getIntent().getStringExtra(EXTRA_USER_ID);
	}

	/** The user completes an offer on the wall, worth the given coins on a currency wall. */
	public void completeOffer(double coins) {
		Intent intent = getIntent();
		String item = intent.getStringExtra(EXTRA_ITEM_ID);
		if (item != null) {
			synchronized (sItems) {
				sItems.get(user()).put(item, true);
			}
		} else {
			String key = intent.getStringExtra(EXTRA_APP_ID) + "/" + user();
			synchronized (sCoins) {
				Double old = sCoins.get(key);
				sCoins.put(key, (old == null ? 0 : old) + coins);
			}
		}
		setResult(RESULT_OK);
		if (!intent.getBooleanExtra(EXTRA_STAY_OPEN, false))
			finish();
	}
}
