// Stand-in for the Fyber SDK (com.sponsorpay), written from the project's calls (FyberOffers).
// The engagement (video) screen; watching it to the end credits the coins, which the last
// request's currency listener then receives as a delta on the main looper.
package com.sponsorpay.publisher.mbe;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.sponsorpay.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.publisher.currency.SPCurrencyServerSuccessfulResponse;

public class SPBrandEngageActivity extends Activity {

	/** The user watches the engagement to its end, worth these coins. */
	public void complete(final double coins) {
		SPBrandEngageClient.sEngagements--;
		final SPCurrencyServerListener listener = SPBrandEngageClient.INSTANCE.mCurrencyListener;
		if (listener != null)
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() { listener.onSPCurrencyDeltaReceived(new SPCurrencyServerSuccessfulResponse(coins)); }
			});
		setResult(RESULT_OK);
		finish();
	}
}
