// Stand-in for the Supersonic mediation SDK (com.supersonic), written from the project's calls (SupersonicOffers).
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;

public interface Supersonic {
	void setOfferwallListener(OfferwallListener listener);
	void setRewardedVideoListener(RewardedVideoListener listener);
	void initOfferwall(Activity activity, String appKey, String userId);
	void initRewardedVideo(Activity activity, String appKey, String userId);
	void showOfferwall();
	void showRewardedVideo(String placementName);
	boolean isOfferwallAvailable();
	boolean isRewardedVideoAvailable();
	void getOfferwallCredits();
	void onResume(Activity activity);
	void onPause(Activity activity);
}
