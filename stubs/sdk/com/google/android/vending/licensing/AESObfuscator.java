// Stand-in for the market's licence verification library (com.google.android.vending.licensing),
// written from the calls in ApkExpansionFiles.
package com.google.android.vending.licensing;

/**
 * Would obfuscate the policy's stored answers with a key from the salt, the application and the
 * device; the refusing checker stores no answer, so there is nothing to obfuscate.
 */
public class AESObfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
