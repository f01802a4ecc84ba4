/*
 * Immutable holder of a banner's id, its media and its URL, all final and set once by the
 * constructor.
 */
package com.welberex.offerlib.model;

public class WelberexBanner {
	private final String id;
	private final WelberexMedia media;
	private final String url;
	
	public WelberexBanner(String id, WelberexMedia media, String url) {
		this.id = id;
		this.media = media;
		this.url = url;
	}
	
	public String getId() {
		return id;
	}
	
	public WelberexMedia getMedia() {
		return media;
	}
	
	public String getUrl() {
		return url;
	}
}
