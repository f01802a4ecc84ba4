// Stand-in for the Supersonic mediation SDK (com.supersonic), written from the project's calls (SupersonicOffers).
package com.supersonic.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper {
	public static void validateIntegration(Activity activity) {
		Log.i("SupersonicIntegration", "Integration checked for " + activity.getPackageName());
	}
}
