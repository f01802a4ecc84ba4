// Stand-in for the AdColony SDK (com.jirbo.adcolony), written from the project's calls.
package com.jirbo.adcolony;

public class AdColonyV4VCReward {
	private final boolean mSuccess;
	private final String mName;
	private final int mAmount;

	AdColonyV4VCReward(boolean success, String name, int amount) {
		mSuccess = success;
		mName = name;
		mAmount = amount;
	}

	public boolean success() { return mSuccess; }
	public String name() { return mName; }
	public int amount() { return mAmount; }
}
