// Stand-in for the AppLovin SDK, written from the project's calls.
package com.applovin.sdk;

import android.content.Context;

/**
 * The SDK; ads can be shown once it is initialised.
 */
public final class AppLovinSdk {

    private static Context sContext;

    private AppLovinSdk() {
    }

    public static void initializeSdk(Context context) {
        sContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return sContext != null;
    }
}
