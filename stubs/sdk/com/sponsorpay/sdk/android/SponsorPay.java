// Stand-in for the SponsorPay SDK (com.sponsorpay.sdk.android), written from the project's calls
// (SponsorPayOffers, SponsorPayWrapper). Holds the credentials the last start gave.
package com.sponsorpay.sdk.android;

import android.content.Context;

public class SponsorPay {
	public static String sAppId;
	public static String sUserId;
	public static String sSecurityToken;

	public static String start(String appId, String userId, String securityToken, Context context) {
		if (appId == null || userId == null)
			throw new IllegalArgumentException("SponsorPay: app id and user id are required");
		sAppId = appId;
		sUserId = userId;
		sSecurityToken = securityToken;
		return appId + "/" + userId;
	}
}
