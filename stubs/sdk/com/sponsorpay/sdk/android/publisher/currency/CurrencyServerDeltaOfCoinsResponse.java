// Stand-in for the SponsorPay SDK (com.sponsorpay.sdk.android), written from the project's calls
// (SponsorPayOffers, SponsorPayWrapper).
package com.sponsorpay.sdk.android.publisher.currency;

public class CurrencyServerDeltaOfCoinsResponse extends CurrencyServerAbstractResponse {
	private final double mDelta;

	public CurrencyServerDeltaOfCoinsResponse(double delta) {
		super(null, null);
		mDelta = delta;
	}

	public double getDeltaOfCoins() { return mDelta; }
}
