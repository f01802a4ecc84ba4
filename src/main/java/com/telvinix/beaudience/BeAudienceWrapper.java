/*
 * Starts the BeAudience SDK. load reads the app key from a string resource, initApplication
 * rejects a null or empty key with TelvinixException and reads the write_log flag,
 * onCreateApplication initializes the SDK in the production environment with that key, and
 * onCreate reports each activity creation.
 */
package com.telvinix.beaudience;

import android.os.Bundle;

import com.beintoo.beaudiencesdk.BeAudience;
import com.beintoo.beaudiencesdk.api.Environment;
import com.telvinix.TelvinixException;
import com.telvinix.tools.TelvinixWrapper;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class BeAudienceWrapper extends TelvinixWrapper
{
	private static String APP_KEY = "beaudience_app_key";	
	private static String WRITE_LOG = "write_log";	
	
	private String appKey = null;
	private boolean writeLog = false;

	@Override
	public void load() throws TelvinixException
	{
		appKey = getStringResource(APP_KEY);
	}
	
	/**
	 * This method could throw errors, has access to XML
	 */
	@Override
	public void initApplication(Node node) throws TelvinixException 
	{
		// If load has not set the key, appKey is still null and this throws.
		if (appKey == null || appKey.isEmpty())
			throw new TelvinixException();
		
		NamedNodeMap attrs = node.getAttributes();
		Node item = attrs.getNamedItem(WRITE_LOG);
		// Reset first so a missing attribute means logging off; only the exact lower-case "true"
		// turns it on.
		writeLog = false;
		if (item != null)
			writeLog = "true".equals(item.getNodeValue());
	}
	
	/**
	 *  Initializes BeAudience when the Application object is created
	 */
	@Override
	public void onCreateApplication() 
	{
		if (writeLog)
			BeAudience.enableLogging();
		BeAudience.initialize(getApplicationContext(), appKey, Environment.PRODUCTION);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		BeAudience.onCreate(getContext());
	}
}
