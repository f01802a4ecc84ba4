// Stand-in for the AdColony SDK (com.jirbo.adcolony), written from the project's calls:
// show() plays an active zone's video and reports its reward to the V4VC listeners on the main looper.
package com.jirbo.adcolony;

import android.os.Handler;
import android.os.Looper;

public class AdColonyV4VCAd {
	private final String mZoneId;

	public AdColonyV4VCAd(String zoneId) {
		mZoneId = zoneId;
	}

	public void show() {
		if (!"active".equals(AdColony.statusForZone(mZoneId)))
			return;
		// No video plays; the reward always reports success.
		Object[] r = AdColony.sRewards.get(mZoneId);
		final AdColonyV4VCReward reward = r == null ? new AdColonyV4VCReward(true, mZoneId, 1)
				: new AdColonyV4VCReward(true, (String) r[0], (Integer) r[1]);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (AdColonyV4VCListener l : AdColony.sListeners)
					l.onAdColonyV4VCReward(reward);
			}
		});
	}
}
