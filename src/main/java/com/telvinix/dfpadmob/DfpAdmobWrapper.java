/*
 * Caches and shows Google Mobile Ads interstitials keyed by ad unit id, allowing one show per two
 * minutes. cacheInterstitial resolves a location name through a string resource to a unit id and,
 * on the UI thread, creates and loads a new InterstitialAd through AdmobHashMap or reloads the
 * existing one; showInterstitial shows a cached ad once the interval has passed. Every request
 * from createRequest carries extras with the app package, the installer package and a value read
 * from a content provider, plus test-device ids in debug mode. AdmobAdListener optionally toasts
 * ad events and restarts the interval when an ad closes.
 */
package com.telvinix.dfpadmob;

import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.MASTAdView.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.telvinix.TelvinixException;
import com.telvinix.tools.TelvinixWrapper;

import java.util.HashMap;
import java.util.Locale;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class DfpAdmobWrapper extends TelvinixWrapper
{
	private static final String TAG = "TelvinixDfpAdmobWrapper";
	private static final String ADMOB_SHOW_TOASTS = "show_toasts";
	private static final String ADMOB_DEBUG_MODE = "debug";

	private boolean mShowToasts = false;
	private boolean mDebug = false;
	private AdmobHashMap mInterstitialMap = new AdmobHashMap();
	/**
	 * Set at init, so nothing can show in the first two minutes; updated again when show is called
	 * and when an ad closes.
	 */
	private long timeOfPreviousShow;                                                                                // used to limit how often ads are shown
	/**
	 * Set in init and exposed by the accessors; cached ads take their unit id from the location's
	 * string resource, not from this field.
	 */
	private String adUnitId;
	
	@Override
	public void load() throws TelvinixException
	{
	}	
	
	@Override
	public void init(Node node) throws TelvinixException 
	{
		Log.i(TAG, "DfpAdmobWrapper initialized");
		adUnitId = "/4337/Mobile/Interstitial";
		timeOfPreviousShow = System.currentTimeMillis();

		NamedNodeMap attrs = node.getAttributes();
		
		Node debugAttr = attrs.getNamedItem(ADMOB_DEBUG_MODE);
		if (debugAttr != null)
		{
			mDebug = Boolean.parseBoolean(debugAttr.getNodeValue());
		}
		
		Node namedItem = attrs.getNamedItem(ADMOB_SHOW_TOASTS);
		if (namedItem != null)
		{
			mShowToasts = Boolean.parseBoolean(namedItem.getNodeValue());
		}
	}
	
	private AdRequest createRequest()
	{
		AdRequest.Builder adBuilder = new AdRequest.Builder();

		if (mDebug)
		{
			// In debug mode the device is registered as a test device by the upper-cased Utils.md5
			// hash of its ANDROID_ID, alongside the emulator.
			String android_id = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			String deviceId = Utils.md5(android_id).toUpperCase(Locale.US);

			adBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
			adBuilder.addTestDevice(deviceId);
		}
		adBuilder.addNetworkExtras(new AdMobExtras(getBundleForLoadAd()));

		return adBuilder.build();
	}
	
	private String getDp() {  
	    Uri contentUri = Uri.parse("content://com.wildtangent.android.provider.propertyprovider/dp");  
	    String dp = "wildgames";
	    
	    // The default is kept when the query returns null or no rows; the cursor is closed
	    // whenever it is non-null.
	    Cursor cursor = getContext().getContentResolver().query(contentUri, new String[] {"dp"}, null, null, null);  
	    if(cursor != null && cursor.moveToFirst()) {  
	        dp = cursor.getString(0);  
	    }  
	    if (cursor != null) {
	        cursor.close();
	    }
	    return dp;  
	}
	
	private boolean isAppInstalled(String packageName) {  
		PackageManager packageManager = getContext().getPackageManager();  
		boolean installed = false;  
		try {  
			// getPackageInfo throws NameNotFoundException for a package that is not installed,
			// which is the only not-installed signal used here.
			packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);  
			installed = true;  
		} catch (PackageManager.NameNotFoundException e) {  
			installed = false;  
		}  
		return installed;  
	}  
	
    private String getInstallerPackage() {
		String appPackageName = getContext().getPackageName();
		String installer = getContext().getPackageManager().getInstallerPackageName(appPackageName);
		// A null or empty installer is replaced by a fixed package name only when that package is
		// installed; otherwise the null or empty value is passed on as "isrc".
		if ((installer == null || installer.isEmpty()) && isAppInstalled("com.wildtangent.android")) {  
	            installer = "com.wildtangent.android";  
	    }
		return installer;
    }  
	
	private Bundle getBundleForLoadAd()
	{ 
		Bundle extras = new Bundle();
		extras.putString("pkg", getContext().getPackageName());
		
		String installerPackage = getInstallerPackage();
		extras.putString("isrc", installerPackage);
		
		String dpString = getDp();
		extras.putString("dp", dpString);
		
		return extras;

	}
	
	public void cacheInterstitial(String location)
	{
		Log.v(TAG, "Caching " + location);
		final String idToPass = getStringResource(location);
		runOnUiThread(new Runnable() {			
			@Override
			public void run()
			{
				// The first call for an id creates and loads the ad; later calls reload the same
				// instance with a fresh request, so each id maps to one InterstitialAd.
				if (mInterstitialMap.get(idToPass) == null)
					mInterstitialMap.put(idToPass);
				else
				{
					mInterstitialMap.get(idToPass).loadAd(createRequest());
				}
			}
		});
	}
	
	public void showInterstitial(String location)
	{
		long currentTime = System.currentTimeMillis();
		final String idToPass = getStringResource(location);
		// ads are shown at most once every two minutes
		if (currentTime - timeOfPreviousShow >= 120000){
			if (mInterstitialMap.get(idToPass) != null)
			{
				runOnUiThread(new Runnable() {
					@Override
					public void run() 
					{
						// The ad is looked up again on the UI thread, and the interval restarts
						// once show() returns.
						mInterstitialMap.get(idToPass).show();
						timeOfPreviousShow = System.currentTimeMillis();
					}
				});
			}
			else
			{
				Log.e(TAG, "Use cacheInterstitial method before showInterstitial");
			}
		}else {
			Log.v(TAG, "not show ad for location = " + location + "because of time limit at time = " + currentTime);
		}
	}
	
	private class AdmobAdListener extends AdListener
	{
		public AdmobAdListener()
		{

		}

		@Override
		public void onAdLoaded()
		{
			showToast("onAdLoaded()");
		}
		
		@Override
		public void onAdFailedToLoad(int errorCode)
		{
			// Codes outside these four leave the reason empty, giving "onAdFailedToLoad()".
			String errorReason = "";
			switch (errorCode)
			{
			case AdRequest.ERROR_CODE_INTERNAL_ERROR:
				errorReason = "Internal error";
				break;
			case AdRequest.ERROR_CODE_INVALID_REQUEST:
				errorReason = "Invalid request";
				break;
			case AdRequest.ERROR_CODE_NETWORK_ERROR:
				errorReason = "Network Error";
				break;
			case AdRequest.ERROR_CODE_NO_FILL:
				errorReason = "No fill";
				break;
			}

			showToast(String.format("onAdFailedToLoad(%s)", errorReason));
		}
		
		@Override
		public void onAdOpened()
		{
			showToast("onAdOpened()");
		}
		
		@Override
		public void onAdClosed()
		{
			// Restarting here makes the two minutes count from when the ad is dismissed.
			timeOfPreviousShow = System.currentTimeMillis();
			showToast("onAdClosed()");
		}
		
		@Override
		public void onAdLeftApplication()
		{
			showToast("onAdLeftApplication()");
		}
		
		private void showToast(final String message)
		{
			if (mShowToasts)
			{
				runOnUiThread(new Runnable() {			
					@Override
					public void run()
					{
						Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}
	
	/**
	 * The single-argument put creates, configures and starts loading an InterstitialAd for the
	 * key.
	 */
	private class AdmobHashMap extends HashMap<String, InterstitialAd>
	{
		private static final long serialVersionUID = 1L;
		
		public AdmobHashMap()
		{
			
		}
		
		public void put(String key)
		{	
			InterstitialAd ad = new InterstitialAd(getContext());
			ad.setAdUnitId(key);
			ad.setAdListener(new AdmobAdListener());
			ad.loadAd(createRequest());
			super.put(key, ad);
		}

		@Override
		public InterstitialAd put(String key, InterstitialAd value)
		{
			return super.put(key, value);
		}
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}
}
