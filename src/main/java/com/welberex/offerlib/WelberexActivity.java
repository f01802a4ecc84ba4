/*
 * Base activity that ties its lifecycle to the shared WelberexFramework singleton and acts as its
 * observer, with empty event handlers for subclasses to override. onCreate passes the framework
 * this activity, the app id and the signature, then registers the activity as an observer. onStart
 * forwards the start and requests a new session each time the activity becomes visible. onDestroy
 * removes the observer before the framework drops its activity and banner.
 */
package com.welberex.offerlib;

import android.app.Activity;
import android.os.Bundle;

import com.welberex.offerlib.model.WelberexAnchor;
import com.welberex.offerlib.model.WelberexCompletedOffer;
import com.welberex.offerlib.model.WelberexSession;

public class WelberexActivity extends Activity implements WelberexObserver {

    private final String appId;
    private final String appSignature;
	private WelberexFramework welberex;

	public WelberexActivity(String appId, String appSignature) {
		this.appId = appId;
        this.appSignature = appSignature;
	}

	public WelberexFramework getWelberexFramework() {
		return welberex;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		welberex = WelberexFramework.sharedFramework();
		welberex.onCreate(this, appId, appSignature);
		welberex.registerObserver(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
        welberex.onStart(this);
		welberex.startSession();
	}
	
	@Override
	protected void onStop() {
        welberex.onStop(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		welberex.unregisterObserver(this);
        welberex.onDestroy(this);
		super.onDestroy();
	}
	
	@Override
	public void onSessionStarted(final WelberexSession session) {	
	}

	@Override
	public boolean onOfferCompleted(final WelberexCompletedOffer offer) {
		// Returning false leaves the offer unmarked, so observers are offered it again after the
		// next session starts.
		return false;
	}

	@Override
	public void onAnchorShown(final String anchor,final WelberexAnchor data) {
	}
	
	@Override
	public void onAnchorCompleted(final String anchor,final WelberexAnchor data) {
	}
	
	@Override
	public void onError(WelberexException exception) {
	}
}
