// Stand-in for the Fyber SDK (com.sponsorpay), written from the project's calls (FyberOffers).
// A brand engagement request answers on the main looper: an intent for SPBrandEngageActivity while
// the server has engagements left, else none available.
package com.sponsorpay.publisher;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sponsorpay.SponsorPay;
import com.sponsorpay.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.publisher.mbe.SPBrandEngageActivity;
import com.sponsorpay.publisher.mbe.SPBrandEngageClient;
import com.sponsorpay.publisher.mbe.SPBrandEngageRequestListener;

public class SponsorPayPublisher {

	public static boolean getIntentForMBEActivity(Activity activity, SPBrandEngageRequestListener listener) {
		return getIntentForMBEActivity(activity, listener, null);
	}

	public static boolean getIntentForMBEActivity(final Activity activity, final SPBrandEngageRequestListener listener,
			SPCurrencyServerListener currencyListener) {
		if (SponsorPay.sAppId == null)
			throw new IllegalStateException("Fyber was not started");
		if (currencyListener != null)
			SPBrandEngageClient.INSTANCE.mCurrencyListener = currencyListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (SPBrandEngageClient.sEngagements > 0)
					listener.onSPBrandEngageOffersAvailable(new Intent(activity, SPBrandEngageActivity.class));
				else
					listener.onSPBrandEngageOffersNotAvailable();
			}
		});
		return true;
	}
}
