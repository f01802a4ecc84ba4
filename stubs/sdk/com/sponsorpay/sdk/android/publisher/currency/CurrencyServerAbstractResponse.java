// Stand-in for the SponsorPay SDK (com.sponsorpay.sdk.android), written from the project's calls
// (SponsorPayOffers, SponsorPayWrapper).
package com.sponsorpay.sdk.android.publisher.currency;

import com.sponsorpay.sdk.android.publisher.AbstractResponse;

public class CurrencyServerAbstractResponse extends AbstractResponse {
	public CurrencyServerAbstractResponse(String errorCode, String errorMessage) {
		super(errorCode, errorMessage);
	}
}
