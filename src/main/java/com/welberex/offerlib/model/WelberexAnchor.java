/*
 * Immutable holder that pairs an anchor id with an optional banner and an optional offer, all
 * fixed at construction.
 */
package com.welberex.offerlib.model;

public class WelberexAnchor {
	private final String id;
	private final WelberexBanner banner;
	private final WelberexOffer offer;
	
	public WelberexAnchor(String id, WelberexBanner banner, WelberexOffer offer) {
		this.id = id;
		this.banner = banner;
		this.offer = offer;
	}
	
	public String getId() {
		return id;
	}
	
	public WelberexBanner getBanner() {
		return banner;
	}
	
	public WelberexOffer getOffer() {
		return offer;
	}
	
	/**
	 * If a banner is set, its media is returned even when that media is null. The offer's media is
	 * used only when there is no banner, and null is returned when both are absent.
	 */
	public WelberexMedia getMedia() {
		return (banner != null) ? banner.getMedia() : ((offer != null) ? offer.getMedia() : null);
	}
}
