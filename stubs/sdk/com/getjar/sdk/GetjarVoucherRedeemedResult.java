// Stand-in for the Getjar SDK (com.getjar.sdk), written from the project's calls (GetJarOffers).
package com.getjar.sdk;

public class GetjarVoucherRedeemedResult {
	private final String mSignedData;

	GetjarVoucherRedeemedResult(String signedData) {
		mSignedData = signedData;
	}

	public String getSignedTransactionData() { return mSignedData; }
}
