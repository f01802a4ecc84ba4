// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), written from the project's calls.
package com.google.android.gms.ads.mediation;

/**
 * The settings an ad request carries for one mediated network.
 */
public interface NetworkExtras {
}
