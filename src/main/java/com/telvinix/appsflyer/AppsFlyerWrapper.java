/*
 * Forwards app-launch tracking and successful purchase events to the AppsFlyer SDK. init reads an
 * optional purchase_tracking attribute from its XML node into a flag and sets the SDK key,
 * onCreate sends launch tracking, and processMessage turns a purchase message into an af_purchase
 * event only while that flag is set.
 */
package com.telvinix.appsflyer;

import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.telvinix.TelvinixException;
import com.telvinix.diag.Log;
import com.telvinix.message.PurchaseMessage;
import com.telvinix.tools.TelvinixWrapper;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;

public class AppsFlyerWrapper extends TelvinixWrapper
{
	private static final String TAG = "TelvinixAppsFlyerWrapper";

	private static final String APPS_FLYER_PURCHASE_TRACKING = "purchase_tracking";
	private static final String APPS_FLYER_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
	/**
	 * Stays false unless the config node sets purchase_tracking; Boolean.parseBoolean gives true
	 * only for "true" in any letter case, so "yes" or "1" leave tracking off.
	 */
	private boolean mPurchaseTracking = false; 

	@Override
	public void load() throws TelvinixException
	{
	}	
	
	@Override
	public void init(Node node) throws TelvinixException 
	{
		Node purchaseTrackingAttr = node.getAttributes().getNamedItem(APPS_FLYER_PURCHASE_TRACKING);
		if (purchaseTrackingAttr != null)
		{
			mPurchaseTracking = Boolean.parseBoolean(purchaseTrackingAttr.getNodeValue());
		}
		AppsFlyerLib.setAppsFlyerKey(APPS_FLYER_DEV_KEY);
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		sendTracking();
	}
	
	private void sendTracking()
	{
		// Any exception from the SDK is logged as a warning and swallowed, so activity creation
		// carries on.
		try
		{
			AppsFlyerLib.sendTracking(getContext());
		}
		catch (Exception x)
		{
			Log.w(TAG, "sendTracking error");
		}
	}
	
	@Override
	public void processMessage(PurchaseMessage message)
	{
		if (mPurchaseTracking && message != null)
        {
            // Null messages and unsuccessful purchases send nothing.
            if (message.isSuccessful())
            {
            	Log.i(TAG, "Sending purchase tracking: " + message.toString());
        		// Revenue, product id and currency come from the message; the content type is
        		// always "category_a".
        		Map<String, Object> eventValue = new HashMap<String, Object>();
        		eventValue.put("af_revenue", message.getPrice());
        		eventValue.put("af_content_type", "category_a");
        		eventValue.put("af_content_id", message.getId());
        		eventValue.put("af_currency", message.getCurrencyCode());
        		Log.d(TAG, "AppsFlyer event map is: " + eventValue.toString());
        		AppsFlyerLib.trackEvent(getContext(), "af_purchase", eventValue);
            }
        }
	}
}
