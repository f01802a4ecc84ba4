// Stand-in for the market's licence verification library (com.google.android.vending.licensing),
// written from the calls in ApkExpansionFiles.
package com.google.android.vending.licensing;

/**
 * Told the answer of LicenseChecker.checkAccess.
 */
public interface LicenseCheckerCallback {
    void allow(int reason);
    void dontAllow(int reason);
    void applicationError(int errorCode);
}
