// Stand-in for the SponsorPay SDK (com.sponsorpay.sdk.android), written from the project's calls
// (SponsorPayOffers, SponsorPayWrapper).
package com.sponsorpay.sdk.android.publisher.currency;

public interface SPCurrencyServerListener {
	void onSPCurrencyServerError(CurrencyServerAbstractResponse response);
	void onSPCurrencyDeltaReceived(CurrencyServerDeltaOfCoinsResponse response);
}
