// Stand-in for the Fortumo Android SDK (com.fortumo.android), written from the project's calls
// (FortumoBilling). The payment answers unpaid (failed) unless a test called
// setNextPaymentSucceeds(true) and the request names its service and product; the outcome comes on
// the main looper. The last request is kept so a test can read it.
package com.fortumo.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class PaymentActivity extends Activity {
	private static boolean sNextPaymentSucceeds;
	private static PaymentRequest sLastRequest;

	/** A test's call: the next payment is made. */
	public static void setNextPaymentSucceeds(boolean succeeds) {
		sNextPaymentSucceeds = succeeds;
	}

	public static PaymentRequest getLastRequest() {
		return sLastRequest;
	}

	protected void makePayment(PaymentRequest request) {
		sLastRequest = request;
		final boolean paid = sNextPaymentSucceeds && request.getServiceId() != null
				&& request.getAppSecret() != null && request.getProductName() != null;
		sNextPaymentSucceeds = false;
		final PaymentResponse response = new PaymentResponse(paid);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (response.isBilled())
					onPaymentSuccess(response);
				else
					onPaymentFailed(response);
			}
		});
	}

	protected void onPaymentCanceled(PaymentResponse response) {}
	protected void onPaymentFailed(PaymentResponse response) {}
	protected void onPaymentPending(PaymentResponse response) {}
	protected void onPaymentSuccess(PaymentResponse response) {}
}
