// Stand-in for the Fortumo Android SDK (com.fortumo.android), written from the project's calls
// (FortumoBilling).
package com.fortumo.android;

/**
 * Builds a PaymentRequest from service, secret and name; setConsumable's flag is dropped.
 */
public class PaymentRequestBuilder {
	private String mServiceId;
	private String mAppSecret;
	private String mProductName;

	public PaymentRequestBuilder setService(String serviceId, String appSecret) {
		mServiceId = serviceId;
		mAppSecret = appSecret;
		return this;
	}

	public PaymentRequestBuilder setConsumable(boolean consumable) {
		return this;
	}

	public PaymentRequestBuilder setProductName(String productName) {
		mProductName = productName;
		return this;
	}

	public PaymentRequest build() {
		return new PaymentRequest(mServiceId, mAppSecret, mProductName);
	}
}
