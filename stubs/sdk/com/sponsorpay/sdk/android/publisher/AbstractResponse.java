// Stand-in for the SponsorPay SDK (com.sponsorpay.sdk.android), written from the project's calls
// (SponsorPayOffers, SponsorPayWrapper).
package com.sponsorpay.sdk.android.publisher;

public class AbstractResponse {
	private final String mErrorCode;
	private final String mErrorMessage;

	public AbstractResponse(String errorCode, String errorMessage) {
		mErrorCode = errorCode;
		mErrorMessage = errorMessage;
	}

	public String getErrorCode() { return mErrorCode; }
	public String getErrorMessage() { return mErrorMessage; }
}
