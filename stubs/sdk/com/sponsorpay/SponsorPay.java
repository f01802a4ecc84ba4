// Stand-in for the Fyber SDK (com.sponsorpay), written from the project's calls (FyberOffers).
package com.sponsorpay;

import android.app.Activity;

public class SponsorPay {
	public static String sAppId;

	public static String start(String appId, String userId, String securityToken, Activity activity) {
		if (appId == null || appId.length() == 0)
			throw new IllegalArgumentException("Fyber: an app id is required");
		sAppId = appId;
		return appId;
	}
}
