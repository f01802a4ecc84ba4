// Stand-in for the Getjar SDK (com.getjar.sdk), written from the project's calls (GetJarOffers).
package com.getjar.sdk;

public interface OnGetjarVoucherRedeemedListener {
	void onVoucherRedeemed(int statusCode, GetjarVoucherRedeemedResult result);
}
