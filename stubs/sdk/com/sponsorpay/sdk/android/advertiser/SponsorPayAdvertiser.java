// Stand-in for the SponsorPay SDK (com.sponsorpay.sdk.android), written from the project's calls
// (SponsorPayOffers, SponsorPayWrapper). Records the install callbacks it was asked to send.
package com.sponsorpay.sdk.android.advertiser;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SponsorPayAdvertiser {
	public static final List<String> sRegistered = new ArrayList<String>();

	public static void register(Context context) {
		sRegistered.add(context.getPackageName());
	}
}
