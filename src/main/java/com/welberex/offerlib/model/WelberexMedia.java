/*
 * Immutable set of media URLs for one creative: a landscape image, a portrait image and an
 * optional video. Hashes of the image URLs are computed through UniqueIdentifier on every call and
 * are never stored.
 */
package com.welberex.offerlib.model;

import android.text.TextUtils;

import com.welberex.offerlib.utils.UniqueIdentifier;

public class WelberexMedia {
	private final String landImage;
	private final String portImage;
	private final String video;
	
	public WelberexMedia(String landImage, String portImage, String video) {
		this.landImage = landImage;
		this.portImage = portImage;
		this.video = video;
	}
	
	public String getLandscapeImageUrl() {
		return landImage;
	}
	public String getLandscapeImageHash() {
		return UniqueIdentifier.getHash(landImage);
	}
	
	public String getPortraitImageUrl() {
		return portImage;
	}
	
	public String getPortraitImageHash() {
		return UniqueIdentifier.getHash(portImage);
	}
	
	public String getVideoUrl() {
		return video;
	}
	
	public boolean hasVideo() {
		return !TextUtils.isEmpty(video);
	}
	
	public boolean hasImages() {
		// Both orientations are required, so a single empty or null URL makes this false, because
		// TextUtils.isEmpty treats null as empty.
		return !TextUtils.isEmpty(landImage) && !TextUtils.isEmpty(portImage);
	}
}
