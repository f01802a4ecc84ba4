// Stand-in for the Flurry Analytics SDK, written from the project's calls.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Records the events it is given in events ("name" or "name {key=value}") and whether a session
 * is open; an event needs the agent initialised with an API key.
 */
public final class FlurryAgent {

    public static final List<String> events = new ArrayList<String>();
    private static String sApiKey;
    private static boolean sSessionOpen;
    private static boolean sLogEnabled;
    private static int sLogLevel = Log.WARN;

    private FlurryAgent() {
    }

    /**
     * The stand-in reports no location whatever the setting.
     */
    public static void setReportLocation(boolean reportLocation) {
    }

    public static void setLogEnabled(boolean logEnabled) {
        sLogEnabled = logEnabled;
    }

    public static void setLogLevel(int logLevel) {
        sLogLevel = logLevel;
    }

    public static void init(Context context, String apiKey) {
        if (apiKey == null || apiKey.isEmpty()) {
            throw new IllegalArgumentException("API key not specified");
        }
        sApiKey = apiKey;
        log(Log.INFO, "initialized");
    }

    public static void onStartSession(Context context, String apiKey) {
        sApiKey = apiKey;
        sSessionOpen = true;
        log(Log.VERBOSE, "session started");
    }

    public static void onEndSession(Context context) {
        sSessionOpen = false;
        log(Log.VERBOSE, "session ended");
    }

    public static boolean isSessionActive() {
        return sSessionOpen;
    }

    public static void onEvent(String eventId) {
        record(eventId);
    }

    public static void onEvent(String eventId, Map<String, String> parameters) {
        record(eventId + " " + parameters);
    }

    private static void record(String event) {
        if (sApiKey == null) {
            throw new IllegalStateException("Flurry is not initialized");
        }
        events.add(event);
        log(Log.VERBOSE, "event " + event);
    }

    private static void log(int level, String message) {
        if (sLogEnabled && level >= sLogLevel) {
            Log.println(level, "FlurryAgent", message);
        }
    }
}
