// Stand-in for the SponsorPay SDK (com.sponsorpay.sdk.android), written from the project's calls
// (SponsorPayOffers, SponsorPayWrapper).
package com.sponsorpay.sdk.android.publisher.unlock;

import java.util.LinkedHashMap;
import java.util.Map;

public class UnlockedItemsResponse {
	private final Map<String, Item> mItems = new LinkedHashMap<String, Item>();

	public UnlockedItemsResponse(Map<String, Boolean> items) {
		for (Map.Entry<String, Boolean> e : items.entrySet())
			mItems.put(e.getKey(), new Item(e.getKey(), e.getValue()));
	}

	public Map<String, Item> getItems() { return mItems; }

	public static class Item {
		private final String mId;
		private final boolean mUnlocked;

		Item(String id, boolean unlocked) {
			mId = id;
			mUnlocked = unlocked;
		}

		public String getId() { return mId; }
		public boolean isUnlocked() { return mUnlocked; }
	}
}
