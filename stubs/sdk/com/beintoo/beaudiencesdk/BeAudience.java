// Stand-in for the BeAudience SDK (Beintoo), written from the project's calls.
package com.beintoo.beaudiencesdk;

import android.content.Context;
import android.util.Log;

import com.beintoo.beaudiencesdk.api.Environment;

import java.util.ArrayList;
import java.util.List;

/**
 * Records its initialisation (context, key, environment) and the activities created after it;
 * with logging enabled, it logs each under the tag BeAudience.
 */
public final class BeAudience {

    public static final List<Context> createdActivities = new ArrayList<Context>();
    private static boolean sLogging;
    private static Context sContext;
    private static String sAppKey;
    private static Environment sEnvironment;

    private BeAudience() {
    }

    public static void enableLogging() {
        sLogging = true;
    }

    public static void initialize(Context context, String appKey, Environment environment) {
        sContext = context;
        sAppKey = appKey;
        sEnvironment = environment;
        log("initialized with key " + appKey + " for " + environment);
    }

    public static void onCreate(Context context) {
        if (sContext == null) {
            throw new IllegalStateException("BeAudience is not initialized");
        }
        createdActivities.add(context);
        log("onCreate " + context.getClass().getName());
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getAppKey() {
        return sAppKey;
    }

    public static Environment getEnvironment() {
        return sEnvironment;
    }

    private static void log(String message) {
        if (sLogging) {
            Log.i("BeAudience", message);
        }
    }
}
