// Stand-in for the MoPub SDK, written from the project's calls.
package com.mopub.mobileads;

/**
 * Why an ad failed to load.
 */
public enum MoPubErrorCode {
    /**
     * The only code here; the SDK's enum has many more.
     */
    MISSING_AD_UNIT_ID
}
