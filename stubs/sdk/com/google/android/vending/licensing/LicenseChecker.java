// Stand-in for the market's licence verification library (com.google.android.vending.licensing),
// written from the calls in ApkExpansionFiles.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Checks the licence; there is no licence service here, so every check is refused (dontAllow),
 * answered on the main looper as the service's answer would come later.
 */
public class LicenseChecker {
    /** The reason given with a refusal: the application is not licensed. */
    public static final int NOT_LICENSED = 1;

    private final APKExpansionPolicy mPolicy;

    /**
     * The key is ignored; the library throws IllegalArgumentException on a malformed one.
     */
    public LicenseChecker(Context context, APKExpansionPolicy policy, String encodedPublicKey) {
        mPolicy = policy;
    }

    public void checkAccess(final LicenseCheckerCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mPolicy.resetPolicy();
                callback.dontAllow(NOT_LICENSED);
            }
        });
    }
}
