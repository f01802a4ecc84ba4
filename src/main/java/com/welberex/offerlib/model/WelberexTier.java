/*
 * Immutable pair of a tier's id and its title, both set once at construction.
 */
package com.welberex.offerlib.model;

public class WelberexTier {
	private final String id;
	private final String title;
	
	public WelberexTier(String id, String title) {
		this.id = id;
		this.title = title;
	}
	
	public String getId() {
		return id;
	}
	
	public String getTitle() {
		return title;
	}
}
