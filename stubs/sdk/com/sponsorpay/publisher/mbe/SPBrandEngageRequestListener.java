// Stand-in for the Fyber SDK (com.sponsorpay), written from the project's calls (FyberOffers).
package com.sponsorpay.publisher.mbe;

import android.content.Intent;

public interface SPBrandEngageRequestListener {
	void onSPBrandEngageOffersAvailable(Intent intent);
	void onSPBrandEngageOffersNotAvailable();
	void onSPBrandEngageError(String errorMessage);
}
