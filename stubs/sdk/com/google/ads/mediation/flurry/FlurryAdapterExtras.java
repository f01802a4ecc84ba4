// Stand-in for the Flurry adapter of Google Mobile Ads mediation, written from the project's calls.
package com.google.ads.mediation.flurry;

import com.google.android.gms.ads.mediation.NetworkExtras;

/**
 * The Flurry network's settings in an ad request.
 */
public final class FlurryAdapterExtras implements NetworkExtras {

    private boolean mLogEnabled;

    public void setLogEnabled(boolean logEnabled) {
        mLogEnabled = logEnabled;
    }
}
