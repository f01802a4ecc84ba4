/*
 * Wraps the Google Mobile Ads SDK so game code can cache and show interstitials and banners by
 * location name, with optional AdColony setup. init reads attributes and child elements of a
 * config node, builds the banner container and configures AdColony zones; it must run before any
 * banner is shown, since it creates mBannerLayout. Each public cache or show call resolves the ad
 * unit id from the string resource "AdMob_" plus the location, then does the SDK work in a
 * Runnable handed to runOnUiThread. Ads are kept per unit id in two maps, and each load attaches
 * an AdmobAdListener that logs status and can toast it.
 */
package com.telvinix.admob;

import android.provider.Settings;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.MASTAdView.Utils;
import com.google.ads.mediation.flurry.FlurryAdapterExtras;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.jirbo.adcolony.AdColony;
import com.telvinix.TelvinixException;
import com.telvinix.diag.Log;
import com.telvinix.tools.TelvinixWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AdmobWrapper extends TelvinixWrapper
{
	private static final String TAG = "TelvinixAdmobWrapper";

	private static final String ADMOB_PREFIX = "AdMob_";

	private static final String ADMOB_ADCOLONY_PREFIX = "AdColony_";
	private static final String ADMOB_ADCOLONY_APPID = "AdColony_AppId";
	
	private static final String ADMOB_BANNER_GRAVITY = "banner_gravity";

	private static final String ADMOB_DEBUG_MODE = "debug";
	private boolean mDebug = false;

	private static final String ADMOB_SHOW_TOASTS = "show_toasts";
	private boolean mShowToasts = false;
	
	/**
	 * Default used when the config node has no banner_gravity attribute; init turns it into a
	 * Gravity on the layout.
	 */
	private String mBannerGravity = "bottom-center";

	/**
	 * True from the moment showBanner accepts a request until hideBanners runs or the posted task
	 * finds no cached banner; atomic because it is tested on the caller's thread and reset inside
	 * posted tasks.
	 */
	private AtomicBoolean mBannerShown = new AtomicBoolean(false);
	private RelativeLayout mBannerLayout = null; 
	
	/**
	 * Location names read from the config; cleared and refilled by each init call.
	 */
	private ArrayList<String> mLocations = new ArrayList<String>();

	private boolean mAdColonyEnabled = false;

	/**
	 * Both maps are keyed by ad unit id, not by location, so two locations whose resources hold
	 * the same id share one ad object.
	 */
	private AdmobInterstitialHashMap mInterstitialMap = new AdmobInterstitialHashMap();
	private AdmobBannerHashMap mBannerMap = new AdmobBannerHashMap();

	@Override
	public void load() throws TelvinixException
	{
	}

	@Override
	public void init(Node conf) throws TelvinixException
	{
		NamedNodeMap attrMap = conf.getAttributes();
		Node node = attrMap.getNamedItem(ADMOB_DEBUG_MODE);
		if (node != null)
		{
			// Boolean.parseBoolean gives true only for "true" in any case; any other value, such
			// as "1" or "yes", gives false.
			mDebug = Boolean.parseBoolean(node.getNodeValue()); 
		}
		
		node = attrMap.getNamedItem(ADMOB_SHOW_TOASTS);
		if (node != null)
		{
			mShowToasts = Boolean.parseBoolean(node.getNodeValue()); 
		}

		node = attrMap.getNamedItem(ADMOB_BANNER_GRAVITY);
		if (node != null)
		{
			mBannerGravity = node.getNodeValue();
		}
		
		// Created anew on each init; showBanner and hideBanners use it without a null check, so
		// init has to come first.
		mBannerLayout = new RelativeLayout(getContext());

		// A value outside the nine listed pairs matches no case and leaves the layout with its
		// default gravity.
		switch (mBannerGravity)
		{
		case "top-left":
			mBannerLayout.setGravity(Gravity.TOP | Gravity.LEFT);
			break;
		case "top-center":
			mBannerLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			break;
		case "top-right":
			mBannerLayout.setGravity(Gravity.TOP | Gravity.RIGHT);
			break;
		case "center-left":
			mBannerLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			break;
		case "center-center":
			mBannerLayout.setGravity(Gravity.CENTER);
			break;
		case "center-right":
			mBannerLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			break;
		case "bottom-left":
			mBannerLayout.setGravity(Gravity.BOTTOM | Gravity.LEFT);
			break;
		case "bottom-center":
			mBannerLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			break;
		case "bottom-right":
			mBannerLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
			break;
		}
		
		mLocations.clear();
		XPathFactory pathFactory = XPathFactory.newInstance();
		XPath xpath = pathFactory.newXPath();
		try
		{
			// Selects attribute nodes relative to conf: for a child <locations><location
			// name="menu"/></locations> this yields "menu", whose AdColony zone is then looked up
			// as resource "AdColony_menu".
			NodeList locations = (NodeList)xpath.evaluate("locations/location/@name", conf, XPathConstants.NODESET);
			for (int i = 0; i < locations.getLength(); i++)
			{
				mLocations.add(locations.item(i).getNodeValue());
				Log.i(TAG, "Found location: " + locations.item(i).getNodeValue());
			}
			// XPath converts a node-set to boolean as non-empty, so the mere presence of a
			// networks/adcolony element enables AdColony, whatever its content.
			mAdColonyEnabled = (Boolean)xpath.evaluate("networks/adcolony", conf, XPathConstants.BOOLEAN);

			if (mAdColonyEnabled)
			{
				ArrayList<String> zones = new ArrayList<String>();
				for (String location : mLocations)
				{
					// Locations without a zone resource are skipped, so the zone array may be
					// shorter than mLocations or even empty.
					String zone = getStringResource(ADMOB_ADCOLONY_PREFIX + location);
					if (zone != null)
					{
						zones.add(zone);
					}
				}

				String adcolonyAppId = getStringResource(ADMOB_ADCOLONY_APPID);
				if (adcolonyAppId != null)
					AdColony.configure(getGameActivity().getActivity(), "version:1.0,store:google", adcolonyAppId, zones.toArray(new String[zones.size()]));
				else
					Log.e(TAG, "Can't initialize adcolony, no app id found.");
			}
		}
		catch (XPathExpressionException e)
		{
			// Expression errors are only printed, so init still returns normally with whatever
			// locations were collected before the failure.
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		AdColony.pause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		AdColony.resume(getGameActivity().getActivity());
	}

	private AdRequest createRequest(String location)
	{
		AdRequest.Builder adBuilder = new AdRequest.Builder();
		FlurryAdapterExtras flurryAdapterExtras = new FlurryAdapterExtras();

		// In debug mode the emulator and this device, identified by the upper-cased Utils.md5 hash
		// of its secure Android ID, are registered as test devices, and Flurry adapter logging is
		// switched on.
		if (mDebug)
		{
			String android_id = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			String deviceId = Utils.md5(android_id).toUpperCase(Locale.US);
			adBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
			adBuilder.addTestDevice(deviceId);
			flurryAdapterExtras.setLogEnabled(true);
		}

		return adBuilder.addNetworkExtras(flurryAdapterExtras).build();
	}

	public void cacheInterstitial(final String location)
	{
		Log.v(TAG, "Caching interstitial " + location);
		// Resolved on the caller's thread; the id, not the location, becomes the map key used by
		// the show methods.
		final String id = getStringResource(ADMOB_PREFIX + location);
		runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				mInterstitialMap.loadAd(id, location); 
			}
		});
	}

	public void showInterstitial(final String location)
	{
		final String id = getStringResource(ADMOB_PREFIX + location);
		Log.v(TAG, "Show interstitial " + location);
		runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				// A shown ad is removed so the loadAd below builds a fresh InterstitialAd for the
				// next show; if nothing was ready, loadAd reuses the cached one and requests only
				// when it is neither loading nor loaded.
				InterstitialAd interstitialAd = mInterstitialMap.get(id);
				if (interstitialAd != null && interstitialAd.isLoaded())
				{
					interstitialAd.show();
					mInterstitialMap.remove(id);
				}
				else
				{
					Log.e(TAG, "Use cacheInterstitial method before showInterstitial");
				}
				mInterstitialMap.loadAd(id, location); 
			}
		});
	}

	public void cacheBanner(final String location)
	{
		Log.v(TAG, "Caching banner " + location);
		final String id = getStringResource(ADMOB_PREFIX + location);
		runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				mBannerMap.loadAd(id, location); 
			}
		});
	}

	public void showBanner(final String location)
	{
		// Set before posting, so a second showBanner call made before the first UI task runs is
		// refused.
		if (!mBannerShown.compareAndSet(false, true))
		{
			Log.v(TAG, "Another banner is shown. Use hideBanners method before showBanner");
		}
		else 
		{
			final String id = getStringResource(ADMOB_PREFIX + location);
			Log.v(TAG, "Show banner " + location);

			runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					// A banner counts as available once cacheBanner has created its AdView, even
					// if its request has not finished loading.
					AdView adView = mBannerMap.get(id);
					
					if (adView != null)
					{
						mBannerLayout.addView(adView);
						((ViewGroup)getGameActivity().getView()).addView(mBannerLayout);
					}
					else
					{
						// Reset here so a later showBanner is not refused when this one found
						// nothing to show.
						mBannerShown.set(false);
						Log.e(TAG, "Use cacheBanner method before showBanner");
					}
				}
			});
		}
	}
	
	public void hideBanners()
	{
		Log.v(TAG, "Hide banners");
		runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				// Detaches every cached AdView, not just the one last shown, before taking the
				// container out of the game view.
				for (AdView adView : mBannerMap.values())
				{
					mBannerLayout.removeView(adView);
				}
				((ViewGroup)getGameActivity().getView()).removeView(mBannerLayout);
				mBannerShown.set(false);
			}
		});
	}

	private class AdmobBannerHashMap extends HashMap<String, AdView>
	{
		private static final long serialVersionUID = 1L;

		public void loadAd(String id, String location)
		{
			// Unlike the interstitial map, a banner is requested again whenever it is not
			// mid-load, so caching an already loaded banner fetches a new ad.
			AdView adview = get(id);
			if (adview == null)
			{
				adview = new AdView(getGameActivity().getActivity());
				adview.setAdSize(AdSize.SMART_BANNER);
				adview.setAdUnitId(id);
				put(id, adview);
			}

			if (!adview.isLoading())
			{
				adview.loadAd(createRequest(location));
			}
			// The listener is replaced on every call, so only the latest AdmobAdListener reports
			// for this view.
			adview.setAdListener(new AdmobAdListener(adview));
		}
	}

	private class AdmobInterstitialHashMap extends HashMap<String, InterstitialAd>
	{
		private static final long serialVersionUID = 1L;

		public void loadAd(String id, String location)
		{
			InterstitialAd interstitialAd = get(id);
			if (interstitialAd == null)
			{
				interstitialAd = new InterstitialAd(getGameActivity().getActivity());
				interstitialAd.setAdUnitId(id);
				put(id, interstitialAd);
			}

			if (!interstitialAd.isLoading() && !interstitialAd.isLoaded())
			{
				interstitialAd.loadAd(createRequest(location));
			}
			interstitialAd.setAdListener(new AdmobAdListener(interstitialAd));
		}
	}

	/**
	 * Exactly one of the two fields is set, chosen by the constructor, and log uses that to pick
	 * the network source and the banner or interstitial message.
	 */
	private class AdmobAdListener extends AdListener
	{
		private AdView mAdview;
		private InterstitialAd mInterstitialAd;

		public AdmobAdListener(AdView adview)
		{
			mAdview = adview;
		}

		public AdmobAdListener(InterstitialAd interstitial)
		{
			mInterstitialAd = interstitial;
		}
		
		@Override
		public void onAdLoaded()
		{
			log("LOADED");
		}

		@Override
		public void onAdFailedToLoad(int error)
		{
			String customError = "";
			// Codes other than the four listed leave the text empty, logged as "FAILED ()".
			switch (error)
			{
			case AdRequest.ERROR_CODE_INTERNAL_ERROR:
				customError = "Internal error";
				break;
			case AdRequest.ERROR_CODE_INVALID_REQUEST:
				customError = "Invalid request";
				break;
			case AdRequest.ERROR_CODE_NETWORK_ERROR:
				customError = "Network Error";
				break;
			case AdRequest.ERROR_CODE_NO_FILL:
				customError = "No fill";
				break;
			}
			log(String.format("FAILED (%s)", customError));
		}

		@Override
		public void onAdOpened()
		{
			log("OPENED");
		}

		@Override
		public void onAdClosed()
		{
			log("CLOSED");
		}

		@Override
		public void onAdLeftApplication()
		{
			log("LEFT APPLICATION");
		}

		private void log(final String message)
		{
			// Show toast
			if (mShowToasts)
				runOnUiThread(new Runnable()
				{
					
					@Override
					public void run()
					{
						Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
					}
				});
			
			// Starts from the adapter class name the SDK reports: null maps to "Admob", a few
			// known package prefixes map to short names, and any other name is logged in full; for
			// example a name starting with com.google.ads.mediation.flurry becomes "Flurry".
			String network = "Uninitialized";

			if (mAdview != null)
				network = mAdview.getMediationAdapterClassName();
			if (mInterstitialAd != null)
				network = mInterstitialAd.getMediationAdapterClassName();

			if (network == null)
			{
				network = "Admob";
			}
			else if(network.startsWith("com.mopub"))
			{
				network = "Mopub";
			}
			else if(network.startsWith("com.google.ads.mediation.flurry"))
			{
				network = "Flurry";
			}
			else if(network.startsWith("com.jirbo.adcolony"))
			{
				network = "AdColony";
			}
			else if(network.startsWith("com.inmobi"))
			{
				network = "InMobi";
			}
			
			if (mAdview != null)
			{
				Log.d(TAG, "Banner status: " + message + ". Network: " + network);
			}

			if (mInterstitialAd != null)
			{
				Log.d(TAG, "Intersitial status: " + message + ". Network: " + network);
			}
		}
	}
}
