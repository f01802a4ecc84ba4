// Stand-in for the Supersonic mediation SDK (com.supersonic), written from the project's calls (SupersonicOffers).
package com.supersonic.adapters.supersonicads;

public class SupersonicConfig {
	private static final SupersonicConfig sConfig = new SupersonicConfig();
	private boolean mClientSideCallbacks;

	public static SupersonicConfig getConfigObj() { return sConfig; }

	public void setClientSideCallbacks(boolean enabled) { mClientSideCallbacks = enabled; }

	public boolean getClientSideCallbacks() { return mClientSideCallbacks; }
}
