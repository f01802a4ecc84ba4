/*
 * Records a completed offer's id and tier. Equality and hash use the id alone, so two instances
 * with the same id and different tiers count as one in a set.
 */
package com.welberex.offerlib.model;

public class WelberexCompletedOffer {
	private final String id;
	private final WelberexTier tier;
	
	public WelberexCompletedOffer(String id, WelberexTier tier) {
		this.id = id;
		this.tier = tier;
	}
	
	public String getId() {
		return id;
	}
	
	public WelberexTier getTier() {
		return tier;
	}
	
	@Override
	public boolean equals(Object o) {
		return o instanceof WelberexCompletedOffer && id.equals(((WelberexCompletedOffer) o).id);
	}
	
	@Override
	public int hashCode() {
		return id.hashCode();
	}
}
