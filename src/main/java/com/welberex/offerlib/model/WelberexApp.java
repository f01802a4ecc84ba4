package com.welberex.offerlib.model;

public class WelberexApp {
	private final String id;
	private final String title;
	private final String googlePackage;
	private final String applePackage;
	
	public WelberexApp(String id, String title, String googlePackage, String applePackage) {
		this.id = id;
		this.title = title;
		this.googlePackage = googlePackage;
		this.applePackage = applePackage;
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
	
	public String getApplePackage() {
		return applePackage;
	}
}
