/*
 * Keeps one MoPub interstitial per ad unit id, where the id is a string resource looked up from a
 * location name plus a "_tablet" or "_phone" suffix. loadInterstitial creates and loads an ad on
 * the UI thread when the id has no ad or its ad is not ready. showInterstitial shows a ready ad,
 * or starts a load when none is cached. The ad listener destroys and removes an entry when loading
 * fails or the ad is dismissed, so the next call builds a fresh one. onDestroy destroys every
 * cached ad and empties the map.
 */
package com.telvinix.mopub;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.telvinix.TelvinixException;
import com.telvinix.Utils;
import com.telvinix.diag.Log;
import com.telvinix.tools.TelvinixWrapper;

import java.util.HashMap;

import org.w3c.dom.Node;

public class MopubWrapper extends TelvinixWrapper {

	private static final String LOG_TAG = "MOPUB";

	/**
	 * Maps ad unit id to its interstitial; entries are added through MopubHashMap.put(String) and
	 * removed by the listener or removeAll.
	 */
	private MopubHashMap mAdMap = new MopubHashMap();
	/**
	 * Set true by the listener when an ad is shown and false when it is dismissed.
	 */
	private boolean mIsAdVisible = false;

	@Override
	public void init(final Node params) throws TelvinixException {
		Log.i(LOG_TAG, "mopub initialized");
	}

	public void loadInterstitial(final String locationName) {
		final String id = getStringResource(getDeviceDependentLocation(locationName));
		Log.i(LOG_TAG, "load ad for location = " + locationName + " and id = " + id);
		// A ready ad is kept as it is; only a missing or not-ready entry leads to a new ad being
		// created.
		if (!mAdMap.containsKey(id) || (mAdMap.containsKey(id) && !mAdMap.get(id).isReady())) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Creating and loading the ad runs on the UI thread; the map is therefore
					// written from that thread while the checks above run on the caller's thread.
					// An ad still loading for this id is destroyed before it is replaced.
					MoPubInterstitial loading = mAdMap.get(id);
					if (loading != null) {
						loading.destroy();
					}
					mAdMap.put(id);
				}
			});
		}
	}

	public void showInterstitial(final String locationName) {
		final String id = getStringResource(getDeviceDependentLocation(locationName));
		Log.i(LOG_TAG, "try to show ad for location = " + locationName + " and id = " + id);
		// With nothing cached, this call only starts a load, so a later show call for the same
		// location can succeed.
		if (!mAdMap.containsKey(id)) {
			Log.i(LOG_TAG, "can't show ad for location = " + locationName + " and id = " + id + " cause it's not in map");
			loadInterstitial(locationName);
		} else {
			// A cached ad that is not ready yet is left alone; this call shows nothing and starts
			// no new load.
			if (mAdMap.containsKey(id) && mAdMap.get(id).isReady()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mAdMap.get(id).show();
					}
				});
			} else {
				Log.i(LOG_TAG, "can't show ad for location = " + locationName + " and id = " + id + " cause it's not ready");
			}
		}
	}

	@Override
	public void onDestroy() {
		Log.i(LOG_TAG, "destroy all ad");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAdMap.removeAll();
			}
		});
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	private String getDeviceDependentLocation(String location) {
		// Example: location "menu" gives "menu_tablet" on an HD device and "menu_phone" otherwise;
		// that name is then resolved to the ad unit id.
		String dependentLocation = location + "_";
		if (Utils.isHdDevice(getContext())) {
			dependentLocation += "tablet";
		} else {
			dependentLocation += "phone";
		}
		return dependentLocation;
	}

	/**
	 * HashMap whose one-argument put builds the interstitial, attaches the listener, starts
	 * loading and stores it under the key.
	 */
	private class MopubHashMap extends HashMap<String, MoPubInterstitial> {

		private static final long serialVersionUID = 1L;

		public void put(final String key) {
			// The key doubles as the MoPub ad unit id for the new interstitial.
			final MoPubInterstitial ad = new MoPubInterstitial(getGameActivity().getActivity(), key);
			ad.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
				@Override
				public void onInterstitialShown(MoPubInterstitial interstitial) {
					mIsAdVisible = true;
				}

				@Override
				public void onInterstitialLoaded(MoPubInterstitial interstitial) {
					Log.i(LOG_TAG, "ad for key = " + key + " loaded");
				}

				@Override
				public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
					Log.i(LOG_TAG, "ad for key = " + key + " not loaded cause of " + errorCode.toString());
					// Dropping the failed entry makes containsKey false, so the next load or show
					// call creates a new ad.
					ad.destroy();
					remove(key);
				}

				@Override
				public void onInterstitialDismissed(MoPubInterstitial interstitial) {
					mIsAdVisible = false;
					Log.i(LOG_TAG, "ad for key = " + key + " dismissed. need to reload.");
					// A dismissed ad is not reused; the next load or show call for this id creates
					// and loads a new one.
					ad.destroy();
					remove(key);
				}

				@Override
				public void onInterstitialClicked(MoPubInterstitial interstitial) {
				}

				@Override
				public void onInterstitialFinished(MoPubInterstitial moPubInterstitial) {
				}
			});
			ad.load();
			super.put(key, ad);
		}

		public void removeAll() {
			// Each ad is destroyed before the map is cleared so no live interstitial is left
			// behind.
			for (MoPubInterstitial ad : values()) {
				ad.destroy();
			}
			clear();
		}
	}

}
