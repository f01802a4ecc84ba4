/*
 * Offers rewarded videos through the SponsorPay SDK. init stores the app id and client token, and
 * onCreate starts the SDK with them and turns off its reward notification. openCatalog posts a
 * request to the main thread; when offers exist it launches the video activity, and the currency
 * server's coin delta is reported through offerInstalled. isAvailable posts a Checker to the main
 * thread and blocks the caller until the SDK answers or ten seconds pass. When a request throws,
 * the SDK is started again with the stored credentials instead of retrying the request.
 */
package com.telvinix.offers.fyber;

import android.content.Intent;
import android.os.Bundle;

import com.sponsorpay.SponsorPay;
import com.sponsorpay.publisher.SponsorPayPublisher;
import com.sponsorpay.publisher.currency.SPCurrencyServerErrorResponse;
import com.sponsorpay.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.publisher.currency.SPCurrencyServerSuccessfulResponse;
import com.sponsorpay.publisher.mbe.SPBrandEngageClient;
import com.sponsorpay.publisher.mbe.SPBrandEngageRequestListener;
import com.telvinix.diag.Log;
import com.telvinix.offers.manager.AndroidOffers;

import java.util.Map;

public final class FyberOffers extends AndroidOffers {
	private static final String TAG = "TelvinixFyberWrapper";

	/**
	 * Request code for the launched video activity; handleActivityResult here does nothing with
	 * the result.
	 */
	private static int REQUEST_CODE = 3333;

	public static FyberOffers instance = new FyberOffers();
	
	private static final String APPID_KEY =       "fyber_app_id";
	private static final String CLIENT_TOKEN_KEY ="fyber_client_token";
	private static final String FYBER_ZONE ="zone";
	private static final String FYBER_ITEM_ID ="itemId";
	
	/**
	 * Overwritten on each openCatalog call, and null there when the itemId parameter is missing.
	 */
	private String mItemId ="";
	private String mAppId;
	private String mClientToken;
	
	
	@Override
	public void openCatalog(final Map<String, String> params) {
		Log.d(TAG, "Fyber playRewardVideo.");

		String zone = params.get(FYBER_ZONE);
		mItemId = params.get(FYBER_ITEM_ID);
		// Nothing is shown unless both zone and itemId are given; the currency callback reports
		// the item id that this call was given.
		if(zone != null && mItemId != null) {
			Log.w(TAG, String.format("openCatalog zone=%s itemId=%s", zone, mItemId ));
			// A later openCatalog call overwrites mItemId but not this copy, which the callbacks
			// use.
			final String itemId = mItemId;
			
			sPostCallback.postToMainThread(new Runnable() {				
				@Override
				public void run() {
					try {
						SponsorPayPublisher.getIntentForMBEActivity(sActivity,
								new SPBrandEngageRequestListener() {
							@Override
							public void onSPBrandEngageOffersNotAvailable() {
								Log.d(TAG, "Fyber OffersNotAvailable");
							}
							
							@Override
							public void onSPBrandEngageOffersAvailable(Intent i) {
								// The video activity is launched only from this callback, after
								// the SDK reports offers.
								sActivity.startActivityForResult(i, REQUEST_CODE);
							}
							
							@Override
							public void onSPBrandEngageError(String errorMessage) {
								Log.d(TAG, "Fyber Error " + errorMessage);
							}
							}, 
							new SPCurrencyServerListener() {
								@Override
								public void onSPCurrencyServerError(SPCurrencyServerErrorResponse response) {
									Log.e(TAG, "VCS error received - " + response.getErrorMessage());
								}
								
								@Override
								public void onSPCurrencyDeltaReceived(SPCurrencyServerSuccessfulResponse response) {
									Log.w(TAG, String.format("onVideoCompleted mItemId=%s value=%s", itemId, response.getDeltaOfCoins() ));
									// The reward goes to the item of the openCatalog call that made
									// this request.
									offerInstalled(itemId, response.getDeltaOfCoins());
								}
						});
					}
					catch(Exception e) {
						// A throwing request is taken to mean the SDK needs starting; this call
						// then shows nothing and any error from the restart is swallowed.
						try {
							SponsorPay.start(mAppId, null, mClientToken, sActivity);
						} catch (Exception ee) {
						}
					}
				}
			});
		}
	}

	@Override
	protected void init(final Map<String, String> params) {
		// onCreate passes these to SponsorPay.start, so they are still null there unless init has
		// run first.
		mAppId = findParameter(params, APPID_KEY);
		mClientToken = findParameter(params, CLIENT_TOKEN_KEY);
		
		Log.d(TAG, "Fyber loaded.");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Reward notices from the SDK are turned off; rewards are reported only through
		// offerInstalled.
		SPBrandEngageClient.INSTANCE.setShowRewardsNotification(false);

		try {
			SponsorPay.start(mAppId, null, mClientToken, sActivity);
		} catch (Exception e) {
		}
		
		Log.d(TAG, "Fyber started.");
	}

	/**
	 * Runs on the main thread to ask the SDK whether offers exist, recording the answer and waking
	 * the thread waiting in isAvailable.
	 */
	private class Checker implements Runnable {
		/**
		 * Set under this object's lock, so isAvailable can skip waiting when the check already
		 * finished.
		 */
		public boolean mDone = false;
		public boolean mAvailable = false;
		void done() {
			synchronized (this) {
				mDone = true;
				// Wakes the isAvailable caller that waits on this same object.
				this.notify();
			}
		}
		@Override
		public void run() {
			try {
				if (!SponsorPayPublisher.getIntentForMBEActivity(sActivity, new SPBrandEngageRequestListener() {
	
					@Override
					public void onSPBrandEngageOffersNotAvailable() {
						done();
					}
					
					@Override
					public void onSPBrandEngageOffersAvailable(Intent i) {
						// Set before done so the woken caller reads true.
						mAvailable = true;
						done();
					}
					
					@Override
					public void onSPBrandEngageError(String errorMessage) {
						done();
					}
				})) {
					// A false return means no listener answer is awaited; the check finishes with
					// mAvailable still false.
					done();
				}
			} catch (Exception e) {
				try {
					SponsorPay.start(mAppId, null, mClientToken, sActivity);
				} catch (Exception e2) {
				}
				// After a throwing request the check ends as unavailable, whether or not the
				// restart worked.
				done();
			}
		}
	}

	@Override
	public boolean isAvailable( final Map<String, String> parameters ) {
		Checker checker = new Checker();
		try {
			sPostCallback.postToMainThread(checker);
		} catch (Exception e1) {
			// If posting the check fails, it reports unavailable at once without waiting.
			return false;
		}
		
		synchronized (checker) {
			try {
				// Testing mDone under the same lock that done takes means a check that already
				// finished is not waited on.
				if (!checker.mDone) {
					// The wait is capped at 10 seconds. On a timeout or interrupt the result is
					// whatever mAvailable holds then, usually false.
					checker.wait(10000);
				}
			} catch (InterruptedException e) {
			}
		}
		return checker.mAvailable;
	}

	@Override
	public void onResume() 	{
	}

	@Override
	public void onPause() 	{
	}

	@Override
	public void onStart() 	{
	}

	@Override
	public void onStop() 	{
	}

	@Override
	public void onDestroy() 	{
	}

	@Override
	public void onRestart() 	{
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {

	}

}
