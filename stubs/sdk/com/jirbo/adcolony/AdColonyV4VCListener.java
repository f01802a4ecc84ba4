// Stand-in for the AdColony SDK (com.jirbo.adcolony), written from the project's calls.
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {
	void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
