/*
 * Bridges AdColony video-for-virtual-currency zones into the offers manager. init treats every
 * parameter except the app id and store as a zone, mapping a name to an AdColony zone id,
 * configures AdColony with those ids and registers itself as the reward listener. openCatalog and
 * isAvailable turn the "zoneId" parameter into a zone id through that map. Successful rewards go
 * to offerInstalled with the reward name and amount.
 */
package com.telvinix.offers.adcolony;

import android.content.Intent;
import android.os.Bundle;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.telvinix.offers.manager.AndroidOffers;

import java.util.HashMap;
import java.util.Map;

public final class AdColonyOffers extends AndroidOffers implements AdColonyV4VCListener {

	private Map<String,String> mZones = new HashMap<String,String>();

	private static final String TAG = "TelvinixAdColonyOffers";
	private static final String APP_ID = "ad_colony_app_id";
	private static final String STORE = "ad_colony_store";
	private static final String ZONE_ID = "zoneId";
	
	public static AdColonyOffers instance = new AdColonyOffers();
	
	@Override
	public void openCatalog(final Map<String, String> params) {
		// The "zoneId" parameter carries a zone name from init, not the AdColony id itself; mZones
		// converts it.
		new AdColonyV4VCAd( mZones.get( params.get(ZONE_ID) ) ).show();
	}

	@Override
	protected void init(final Map<String, String> params) {

		// load zones
		for(String name : params.keySet()) {
			// The app id and the store are settings, not zones.
			if (!name.equals(APP_ID) && !name.equals(STORE)) {
				mZones.put(name, findParameter(params, name));
			}
		}

		String version = "1.0";
		
		// The options string takes the form "version:1.0,store:" followed by the store parameter,
		// and every collected zone id is registered.
		AdColony.configure(sActivity,
				   "version:" + version + ",store:" + findParameter(params, STORE),
				   findParameter(params, APP_ID),
				   mZones.values().toArray(new String[mZones.size()])
		);
							   
		AdColony.addV4VCListener(this);
	}
	
	@Override
	public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
		if(reward.success()) {
			// Unsuccessful rewards are dropped without notice.
			offerInstalled(reward.name(), reward.amount());
		}
	}

	@Override
	public boolean isAvailable(final Map<String, String> params) {
		// Only the exact status "active" counts as available.
		return AdColony.statusForZone( mZones.get( params.get(ZONE_ID) ) ).equals("active");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 	{
	}

	@Override
	public void onResume() 	{
		// Resume and pause are the only lifecycle calls passed on to AdColony.
		AdColony.resume(sActivity);
	}

	@Override
	public void onPause() 	{
		AdColony.pause();
	}

	@Override
	public void onStart() 	{
	}

	@Override
	public void onStop() 	{
	}

	@Override
	public void onDestroy() 	{
	}

	@Override
	public void onRestart() 	{
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {

	}

}
