// Stand-in for the Fyber SDK (com.sponsorpay), written from the project's calls (FyberOffers).
package com.sponsorpay.publisher.currency;

public interface SPCurrencyServerListener {
	void onSPCurrencyServerError(SPCurrencyServerErrorResponse response);
	void onSPCurrencyDeltaReceived(SPCurrencyServerSuccessfulResponse response);
}
