// Stand-in for the PlayPhone MultiNet SDK (com.playphone.multinet), written from the project's calls
// (PlayPhoneWrapper). The dashboard shows over the host activity; showing it signs the player in.
package com.playphone.multinet;

import android.app.Activity;

public class MNDirectUIHelper {
	private static Activity sHostActivity;
	private static boolean sDashboardVisible;

	public static void setHostActivity(Activity activity) {
		sHostActivity = activity;
	}

	public static void showDashboard() {
		if (sHostActivity != null) {
			sDashboardVisible = true;
			MNDirect.getSession().logIn();
		}
	}

	public static void hideDashboard() {
		sDashboardVisible = false;
	}

	public static boolean isDashboardVisible() {
		return sDashboardVisible;
	}
}
