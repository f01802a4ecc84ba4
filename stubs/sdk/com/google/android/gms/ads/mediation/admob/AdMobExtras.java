// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), written from the project's calls.
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.NetworkExtras;

/**
 * Extra key/values sent to AdMob with a request.
 */
public final class AdMobExtras implements NetworkExtras {

    private final Bundle mExtras;

    public AdMobExtras(Bundle extras) {
        mExtras = extras;
    }
}
