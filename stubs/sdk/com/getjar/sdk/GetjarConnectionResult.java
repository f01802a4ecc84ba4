// Stand-in for the Getjar SDK (com.getjar.sdk), written from the project's calls (GetJarOffers).
package com.getjar.sdk;

import android.content.Intent;

public class GetjarConnectionResult {
	private final Intent mResolution;

	GetjarConnectionResult(Intent resolution) {
		mResolution = resolution;
	}

	public boolean hasResolution() { return mResolution != null; }

	@Deprecated
	public Intent getResolutionIntent() { return mResolution; }
}
