// Stand-in for the Unity Ads SDK (com.unity3d.ads.android), written from the project's calls (UnityAdsOffers).
// init fetches the campaigns (a second on the main looper, failing without a game id); show plays
// the video of the current zone, which endVideo (the viewer watching to the end or skipping) closes.
package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {
	private static IUnityAdsListener sListener;
	private static Activity sActivity;
	private static boolean sFetched;
	private static boolean sShowing;
	private static String sZone;

	/**
	 * Ignored in this stub, unlike the Unity Ads call, which switches the SDK to serving test ads.
	 */
	public static void setTestMode(boolean testMode) {}

	public static void init(Activity activity, final String gameId, IUnityAdsListener listener) {
		sActivity = activity;
		sListener = listener;
		sFetched = false;
		sShowing = false;
		post(new Runnable() {
			public void run() {
				sFetched = gameId != null && gameId.length() > 0;
				if (sFetched)
					sListener.onFetchCompleted();
				else
					sListener.onFetchFailed();
			}
		}, 1000);
	}

	public static void changeActivity(Activity activity) { sActivity = activity; }

	public static boolean setZone(String zoneId) {
		sZone = zoneId;
		return zoneId != null;
	}

	public static boolean canShow() { return sFetched && !sShowing && sActivity != null; }

	public static boolean canShowAds() { return sFetched && sZone != null; }

	public static boolean show() {
		if (!canShow() || !canShowAds())
			return false;
		sShowing = true;
		post(new Runnable() {
			public void run() {
				sListener.onShow();
				sListener.onVideoStarted();
			}
		}, 0);
		return true;
	}

	/** The viewer watches the playing video to its end, or skips it. */
	public static void endVideo(final boolean skipped) {
		if (!sShowing)
			return;
		final String zone = sZone;
		sShowing = false;
		post(new Runnable() {
			public void run() {
				sListener.onVideoCompleted(zone, skipped);
				sListener.onHide();
			}
		}, 0);
	}

	private static void post(Runnable r, long delay) {
		new Handler(Looper.getMainLooper()).postDelayed(r, delay);
	}
}
