/*
 * Callback contract for session, offer, anchor and error events from the framework, with a nested
 * no-op implementation so users override only the events they need.
 */
package com.welberex.offerlib;

import com.welberex.offerlib.model.WelberexAnchor;
import com.welberex.offerlib.model.WelberexCompletedOffer;
import com.welberex.offerlib.model.WelberexSession;

public interface WelberexObserver {
	
	void onSessionStarted(final WelberexSession session);
    /*
        @return true, if offer reward should be marked as issued
                false, if offer reward should be issued further
     */
	boolean onOfferCompleted(final WelberexCompletedOffer data);
	void onAnchorShown(final String anchor, final WelberexAnchor data);
	void onAnchorCompleted(final String anchor, final WelberexAnchor data);
	void onError(final WelberexException e);

	
	public class SimpleWelberexObserver implements WelberexObserver {

		@Override
		public void onAnchorCompleted(String anchor, WelberexAnchor data) { }

		@Override
		public void onAnchorShown(String anchor, WelberexAnchor data) { }

		@Override
		public void onError(WelberexException e) { }

		@Override
		public boolean onOfferCompleted(WelberexCompletedOffer data) { return false; }

		@Override
		public void onSessionStarted(WelberexSession session) { }
	}
}
