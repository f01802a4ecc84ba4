// Stand-in for the AdColony SDK (com.jirbo.adcolony), written from the project's calls
// (AdColonyOffers, AdmobWrapper): configured zones load (half a second on the main looper), then are "active".
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdColony {
	static final Map<String, String> sZones = new HashMap<String, String>();
	static final List<AdColonyV4VCListener> sListeners = new ArrayList<AdColonyV4VCListener>();
	static final Map<String, Object[]> sRewards = new HashMap<String, Object[]>();
	static Activity sActivity;
	static boolean sPaused;

	public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
		sActivity = activity;
		for (final String zone : zoneIds) {
			sZones.put(zone, "loading");
			// Every zone turns active after 500 ms with no server contact, unlike the SDK.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				public void run() { sZones.put(zone, "active"); }
			}, 500);
		}
	}

	/** The reward a zone grants, as set on the AdColony dashboard (the zone id and 1 when unset). */
	public static void setZoneReward(String zoneId, String name, int amount) {
		sRewards.put(zoneId, new Object[] { name, amount });
	}

	public static String statusForZone(String zoneId) {
		String status = zoneId == null ? null : sZones.get(zoneId);
		return status == null ? "invalid" : status;
	}

	public static void addV4VCListener(AdColonyV4VCListener listener) {
		if (!sListeners.contains(listener))
			sListeners.add(listener);
	}

	public static void pause() { sPaused = true; }

	public static void resume(Activity activity) {
		sActivity = activity;
		sPaused = false;
	}
}
