/*
 * Final, read-only snapshot of a session: its token, its anchors keyed by id, and the offers
 * already completed.
 */
package com.welberex.offerlib.model;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public final class WelberexSession {
	private final String token;
	private final Map<String, WelberexAnchor> anchors;
	private final Collection<WelberexCompletedOffer> offers;
	
	public WelberexSession(String token, Map<String, WelberexAnchor> anchors,
			Collection<WelberexCompletedOffer> offers) {
		this.token = token;
		// These are read-only views, not copies, so later changes the caller makes to the original
		// map or collection still show through. Passing null throws a NullPointerException here.
		this.anchors = Collections.unmodifiableMap(anchors);
		this.offers = Collections.unmodifiableCollection(offers);
	}

	public String getToken() {
		return token;
	}

	public Map<String, WelberexAnchor> getAnchors() {
		return anchors;
	}
	
	public Collection<WelberexCompletedOffer> getCompletedOffers() {
		return offers;
	}
}
