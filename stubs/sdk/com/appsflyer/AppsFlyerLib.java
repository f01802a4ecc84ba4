// Stand-in for the AppsFlyer SDK, written from the project's calls.
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records what it is sent in sent: the launch tracking as the event "launch" (with the app and
 * the dev key), and each in-app event with its values. Nothing can be sent without a dev key.
 */
public final class AppsFlyerLib {

    public static final List<Event> sent = new ArrayList<Event>();
    private static String sKey;

    private AppsFlyerLib() {
    }

    public static void setAppsFlyerKey(String key) {
        sKey = key;
    }

    public static void sendTracking(Context context) {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("app_id", context.getPackageName());
        send(new Event("launch", values));
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        send(new Event(eventName, new HashMap<String, Object>(eventValues)));
    }

    private static void send(Event event) {
        if (sKey == null || sKey.isEmpty()) {
            throw new IllegalStateException("AppsFlyer dev key is not set");
        }
        event.values.put("dev_key", sKey);
        sent.add(event);
    }

    public static final class Event {

        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }
}
