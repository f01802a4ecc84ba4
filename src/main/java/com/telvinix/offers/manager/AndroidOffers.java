/*
 * Each provider registers itself under a name with OffersManager; OffersManager later calls init
 * with the game activity and that provider's parameters. init stores the activity and the post
 * callback in static fields shared by all providers, then passes the parameters to the subclass.
 * After that the provider serves catalog and availability requests and the lifecycle calls, and
 * reports earned rewards back through offerInstalled.
 */
package com.telvinix.offers.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telvinix.GameActivity;
import com.telvinix.PostCallback;
import com.telvinix.Utils;
import com.welberex.offerlib.utils.DeviceUtils;

import java.util.Map;

/**
 * Base of the offers providers: OffersManager hands the configured one its game activity and the
 * offers element's parameters, the catalog requests and the lifecycle.
 */
public abstract class AndroidOffers {
	/**
	 * These are static and so shared by every provider; the last provider to be initialised
	 * decides their values for all of them.
	 */
	protected static Activity sActivity;
	protected static PostCallback sPostCallback;
	/**
	 * Unlike the activity, the debug flag belongs to each provider instance.
	 */
	private boolean mDebugMode = false;

	public void register(String name) {
		OffersManager.addOffersInstance(name, this);
	}

	void init(GameActivity gameActivity, Map<String, String> params) {
		// The statics are set before the subclass's init runs, so that init can already use
		// findParameter and isNetworkAvailable.
		sActivity = gameActivity.getActivity();
		sPostCallback = gameActivity.getCallback();
		init(params);
	}

	protected abstract void init(Map<String, String> params);

	/**
	 * The parameter of that name, else the string resource of that name.
	 */
	protected String findParameter(Map<String, String> params, String name) {
		String value = params.get(name);
		// Needs sActivity, so it only works after init; a value in params wins even if it is an
		// empty string.
		return value != null ? value : Utils.getStringResource(sActivity.getApplicationContext(), name);
	}

	protected void offerInstalled(String id, double count) {
		// Passes the reward straight to OffersManager, which decides how the game is told.
		OffersManager.offerInstalled(id, count);
	}

	public void toggleDebugOffers(boolean debug) {
		mDebugMode = debug;
	}

	public boolean isDebugMode() {
		return mDebugMode;
	}

	protected boolean isNetworkAvailable() {
		return DeviceUtils.isNetworkAvailable(sActivity);
	}

	public abstract void openCatalog(Map<String, String> params);

	public abstract boolean isAvailable(Map<String, String> params);

	public abstract void onCreate(Bundle savedInstanceState);

	public abstract void onStart();

	public abstract void onResume();

	public abstract void onPause();

	public abstract void onStop();

	public abstract void onDestroy();

	public abstract void onRestart();

	public abstract void handleActivityResult(int requestCode, int resultCode, Intent data);
}
