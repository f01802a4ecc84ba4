// Stand-in for the Supersonic mediation SDK (com.supersonic), written from the project's calls (SupersonicOffers).
// Init answers from the SDK's own thread (after its server round trip), failing without an app key
// or user id; the offer wall and video report on the main looper. completeOffer and watchVideo are
// the user earning in the open offer wall or watching the shown video.
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.supersonic.adapters.supersonicads.SupersonicConfig;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SupersonicFactory {
	private static final Impl sInstance = new Impl();

	public static Supersonic getInstance() { return sInstance; }

	/** The user completes an offer in the open offer wall, worth these credits. */
	public static void completeOffer(int credits) { sInstance.credit(credits); }

	/** The user watches the shown rewarded video to its end; its placement grants the reward. */
	public static void watchVideo(String rewardName, int amount) { sInstance.reward(rewardName, amount); }

	static class Impl implements Supersonic {
		private OfferwallListener mOfferwall;
		private RewardedVideoListener mVideo;
		private volatile boolean mOfferwallReady, mVideoReady, mWallOpen;
		private String mPlacement;
		private int mTotal;
		private final Handler mMain = new Handler(Looper.getMainLooper());
		private final ExecutorService mInit = Executors.newSingleThreadExecutor();

		public void setOfferwallListener(OfferwallListener l) { mOfferwall = l; }
		public void setRewardedVideoListener(RewardedVideoListener l) { mVideo = l; }

		public void initOfferwall(Activity activity, final String appKey, final String userId) {
			background(new Runnable() {
				public void run() {
					mOfferwallReady = appKey != null && userId != null;
					if (mOfferwallReady)
						mOfferwall.onOfferwallInitSuccess();
					else
						mOfferwall.onOfferwallInitFail(new SupersonicError(501, "missing app key or user id"));
				}
			});
		}

		public void initRewardedVideo(Activity activity, final String appKey, final String userId) {
			background(new Runnable() {
				public void run() {
					mVideoReady = appKey != null && userId != null;
					if (mVideoReady)
						mVideo.onRewardedVideoInitSuccess();
					else
						mVideo.onRewardedVideoInitFail(new SupersonicError(501, "missing app key or user id"));
				}
			});
		}

		/** The SDK's own thread answers the init calls in the order they were made. */
		private void background(final Runnable r) {
			mInit.execute(new Runnable() {
				public void run() {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						return;
					}
					r.run();
				}
			});
		}

		public void showOfferwall() {
			mMain.post(new Runnable() {
				public void run() {
					if (!mOfferwallReady) {
						mOfferwall.onOfferwallShowFail(new SupersonicError(509, "offerwall not initialised"));
						return;
					}
					mWallOpen = true;
					mOfferwall.onOfferwallOpened();
				}
			});
		}

		public void showRewardedVideo(final String placementName) {
			mMain.post(new Runnable() {
				public void run() {
					if (mVideoReady)
						mPlacement = placementName;
					else
						mVideo.onRewardedVideoShowFail(new SupersonicError(509, "rewarded video not initialised"));
				}
			});
		}

		public boolean isOfferwallAvailable() { return mOfferwallReady; }
		public boolean isRewardedVideoAvailable() { return mVideoReady; }

		public void getOfferwallCredits() {
			mMain.post(new Runnable() {
				public void run() {
					if (SupersonicConfig.getConfigObj().getClientSideCallbacks())
						mOfferwall.onOfferwallAdCredited(mTotal, mTotal, true);
				}
			});
		}

		void credit(final int credits) {
			mMain.post(new Runnable() {
				public void run() {
					if (!mWallOpen)
						return;
					mTotal += credits;
					if (SupersonicConfig.getConfigObj().getClientSideCallbacks())
						mOfferwall.onOfferwallAdCredited(credits, mTotal, false);
				}
			});
		}

		void reward(final String rewardName, final int amount) {
			mMain.post(new Runnable() {
				public void run() {
					if (mPlacement == null)
						return;
					Placement p = new Placement(rewardName, amount);
					mPlacement = null;
					mVideo.onRewardedVideoAdRewarded(p);
				}
			});
		}

		public void onResume(Activity activity) {}
		public void onPause(Activity activity) {}
	}
}
