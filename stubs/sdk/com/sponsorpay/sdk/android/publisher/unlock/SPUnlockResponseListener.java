// Stand-in for the SponsorPay SDK (com.sponsorpay.sdk.android), written from the project's calls
// (SponsorPayOffers, SponsorPayWrapper).
package com.sponsorpay.sdk.android.publisher.unlock;

import com.sponsorpay.sdk.android.publisher.AbstractResponse;

public interface SPUnlockResponseListener {
	void onSPUnlockItemsStatusResponseReceived(UnlockedItemsResponse response);
	void onSPUnlockRequestError(AbstractResponse response);
}
