// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), written from the project's calls.
package com.google.android.gms.ads;

/**
 * The events of an ad, all empty by default; the ad reports them on the main looper.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
