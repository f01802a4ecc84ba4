// Stand-in for the Fyber SDK (com.sponsorpay), written from the project's calls (FyberOffers).
package com.sponsorpay.publisher.currency;

public class SPCurrencyServerSuccessfulResponse {
	private final double mDelta;

	public SPCurrencyServerSuccessfulResponse(double delta) { mDelta = delta; }

	public double getDeltaOfCoins() { return mDelta; }
}
