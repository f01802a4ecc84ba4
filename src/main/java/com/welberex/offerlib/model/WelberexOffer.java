/*
 * Immutable description of one offer: its id, title, URL, tier, target app, media and finishing
 * flag, all fixed at construction and read through getters.
 */
package com.welberex.offerlib.model;

public class WelberexOffer {
	private final String id;
	private final String title;
	private final String url;
	private final WelberexTier tier;
	private final WelberexApp target;
	private final WelberexMedia media;
	private final boolean finishing;
	
	public WelberexOffer(String id, String title, String url, WelberexTier tier, WelberexApp target,
			WelberexMedia media, boolean finishing) {
		super();
		this.id = id;
		this.title = title;
		this.url = url;
		this.tier = tier;
		this.target = target;
		this.media = media;
		this.finishing = finishing;
	}

	public String getId() {
		return id;
	}
	
	public String getTitle() {
		return title;
	}

	/**
	 * Nothing here checks the URL, so callers must handle an empty or null value themselves.
	 */
	public String getUrl() {
		return url;
	}

	public WelberexTier getTier() {
		return tier;
	}
	
	/**
	 * Returns the target field, which this getter exposes under a different name.
	 */
	public WelberexApp getTargetApp() {
		return target;
	}
	
	public WelberexMedia getMedia() {
		return media;
	}
	
	public boolean isFinishing() {
		return finishing;
	}
}
