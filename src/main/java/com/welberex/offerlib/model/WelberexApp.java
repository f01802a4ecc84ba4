/*
 * Immutable value describing the app an offer points to: an id, a title, a Google package name and
 * an app store URL, all set once in the constructor.
 */
package com.welberex.offerlib.model;

public class WelberexApp {
	private final String id;
	private final String title;
	private final String googlePackage;
	private final String appStoreUrl;
	
	public WelberexApp(String id, String title, String googlePackage, String appStoreUrl) {
		this.id = id;
		this.title = title;
		this.googlePackage = googlePackage;
		this.appStoreUrl = appStoreUrl;
	}
	
	public String getId() {
		return id;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getGooglePackage() {
		return googlePackage;
	}
	
	public String getAppStoreUrl() {
		return appStoreUrl;
	}
}
