// Stand-in for the Fortumo Android SDK (com.fortumo.android), written from the project's calls
// (FortumoBilling).
package com.fortumo.android;

public class PaymentRequest {
	private final String mServiceId;
	private final String mAppSecret;
	private final String mProductName;

	PaymentRequest(String serviceId, String appSecret, String productName) {
		mServiceId = serviceId;
		mAppSecret = appSecret;
		mProductName = productName;
	}

	public String getServiceId() { return mServiceId; }
	public String getAppSecret() { return mAppSecret; }
	public String getProductName() { return mProductName; }
}
