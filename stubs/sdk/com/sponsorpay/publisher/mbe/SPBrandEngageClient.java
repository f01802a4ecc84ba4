// Stand-in for the Fyber SDK (com.sponsorpay), written from the project's calls (FyberOffers).
// Holds the engagements the server still has for the user and the currency listener of the last request.
package com.sponsorpay.publisher.mbe;

import com.sponsorpay.publisher.currency.SPCurrencyServerListener;

public class SPBrandEngageClient {
	public static final SPBrandEngageClient INSTANCE = new SPBrandEngageClient();

	/** Engagements (videos) the server has left for this user. */
	public static int sEngagements = 3;
	public SPCurrencyServerListener mCurrencyListener;

	/**
	 * Ignored in this stub; in the SDK it sets whether a notice shows after a reward.
	 */
	public void setShowRewardsNotification(boolean show) {}
}
