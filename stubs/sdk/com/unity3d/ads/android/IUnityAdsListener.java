// Stand-in for the Unity Ads SDK (com.unity3d.ads.android), written from the project's calls (UnityAdsOffers).
package com.unity3d.ads.android;

public interface IUnityAdsListener {
	void onFetchCompleted();
	void onFetchFailed();
	void onHide();
	void onShow();
	void onVideoStarted();
	void onVideoCompleted(String itemKey, boolean skipped);
}
