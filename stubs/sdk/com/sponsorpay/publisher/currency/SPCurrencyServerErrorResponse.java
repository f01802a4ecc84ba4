// Stand-in for the Fyber SDK (com.sponsorpay), written from the project's calls (FyberOffers).
package com.sponsorpay.publisher.currency;

public class SPCurrencyServerErrorResponse {
	private final String mMessage;

	public SPCurrencyServerErrorResponse(String message) { mMessage = message; }

	public String getErrorMessage() { return mMessage; }
}
