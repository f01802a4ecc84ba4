/*
 * Reports named app events to Flurry Analytics, filtered by configurable white and black lists of
 * regular expressions. load picks the API key, a fixed value when ANDROID_ID is null or equals
 * BAD_DEVICE_ID, and rejects an empty one; init reads log and toast flags and both lists from XML,
 * then initializes the agent. onStart and onStop open and close sessions. Most public on...
 * methods build names such as "Level_" + name + "_Start" and pass them to onEvent, which filters,
 * sends, and optionally toasts and logs; the four social-button methods call FlurryAgent directly.
 */
package com.telvinix.flurry;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.telvinix.TelvinixException;
import com.telvinix.tools.TelvinixWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FlurryAgentWrapper extends TelvinixWrapper
{
	private static final String TAG = "TelvinixFlurryWrapper";
	
	private static final String FLURRY_API_KEY = "flurry_app_id";
	private static final String FLURRY_SHOW_TOASTS = "show_toasts";
	private static final String FLURRY_WRITE_LOG = "write_log";
	private static final String FLURRY_BLACK_LIST = "black_list";
	private static final String FLURRY_WHITE_LIST = "white_list";
	private static final String FLURRY_EVENT_NODE_NAME = "event";
	private static final String FLURRY_EVENT_NODE_ID_ATTR = "id";
	
	private static final String BAD_DEVICE_ID = "9774d56d682e549c";
	
	private String mApiKey;
	private boolean mShowToasts = false;
	private boolean mWriteLog = false;
	private ArrayList<String> mWhiteList = new ArrayList<String>();
	private ArrayList<String> mBlackList = new ArrayList<String>();
	
	@Override
	public void load() throws TelvinixException
	{		
		if (isBadAndroidId(getApplicationContext()))
		{
			mApiKey = "123QWEASD"; //random value
		}
		else
		{
			mApiKey = getStringResource(FLURRY_API_KEY);
		}
		
		// An empty resource string aborts loading with TelvinixException.
		if (mApiKey.length() == 0)
			throw new TelvinixException();
	}	
	
	@Override
	public void init(Node node) throws TelvinixException 
	{
		NamedNodeMap attrs = node.getAttributes();
		Node item = attrs.getNamedItem(FLURRY_WRITE_LOG);
		if (item != null)
		{
			mWriteLog = Boolean.parseBoolean(item.getNodeValue());
		}
		item = attrs.getNamedItem(FLURRY_SHOW_TOASTS);
		if (item != null)
		{
			mShowToasts = Boolean.parseBoolean(item.getNodeValue());
		}
		
		NodeList nodes = node.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Node child = nodes.item(i);
			String nodeName = child.getNodeName();
			// Each white_list or black_list child clears its list before reading, so if an element
			// repeats, only the last one of that kind counts.
			if (nodeName.equals(FLURRY_WHITE_LIST))
			{
				mWhiteList.clear();
				readEventsToFilter(child, mWhiteList);
			}
			if (nodeName.equals(FLURRY_BLACK_LIST))
			{
				mBlackList.clear();
				readEventsToFilter(child, mBlackList);
			}
		}
		
		printEventFilterToLog("WHITE LIST", mWhiteList);
		printEventFilterToLog("BLACK LIST", mBlackList);
		
		// With both lists filled, onEvent consults only the white list.
		if (mWhiteList.size() > 0 && mBlackList.size() > 0)
		{
			Log.w(TAG, "Black list won't be used, white list is not empty.");
		}
		
		// Location reporting is off and SDK logging is verbose whatever write_log says.
		FlurryAgent.setReportLocation(false);
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogLevel(Log.VERBOSE);
		
		FlurryAgent.init(getContext(), mApiKey);
	}
	
	private void readEventsToFilter(Node node, ArrayList<String> filter)
	{
		if (node != null)
		{
			NodeList nodes = node.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++)
			{
				Node child = nodes.item(i);
				String nodeName = child.getNodeName();
				NamedNodeMap attrs = child.getAttributes();
				// Only direct event children with an id attribute are collected; text and comment
				// nodes have null attributes and are skipped.
				if (nodeName.equals(FLURRY_EVENT_NODE_NAME) && attrs != null)
				{
					Node item = attrs.getNamedItem(FLURRY_EVENT_NODE_ID_ATTR);
					if (item != null)
						filter.add(item.getNodeValue());
				}
			}
		}
	}
	
	private void printEventFilterToLog(String filterName, ArrayList<String> filter)
	{
		if (filter.size() == 0)
		{
			Log.i(TAG, "Flurry event filter " + filterName + " is empty");
		}
		else
		{
			Log.i(TAG, "Flurry event filter " + filterName + ":");
			for (String filterValue : filter)
				Log.i(TAG, "\t " + filterValue);
		}
	}
	
	@Override
	public void onStart()
	{
		FlurryAgent.onStartSession(getApplicationContext(), mApiKey);
		Log.i(TAG, "session started");
	}
	
	@Override
	public void onStop()
	{
		FlurryAgent.onEndSession(getApplicationContext());
		Log.i(TAG, "session stopped");
	}
	
	private void onEvent(String event)
	{
		onEvent(event, null);
	}

	private void onEvent(String event, String arg)
	{
		String eventLogName;
		if (arg != null)
		{
			eventLogName = event + ":" + arg;
		}
		else
		{
			eventLogName = event;
		}
		
		// Filters test the bare event name, not "event:arg". Example: a white list of "Level_.*"
		// lets "Level_3_Start" through and drops "MoreGames_Tap"; with an empty white list, a
		// black list entry "IAP_.*" drops "IAP_gold_Buy".
		if (mWhiteList.size() > 0)
		{
			if (!doesFilterListContainsEvent(mWhiteList, event))
			{
				Log.e(TAG, "Sending result: " + "\u2716" + " " + eventLogName + ". The white list is not empty and the event is not in it.");
				return;
			}
		}
		else if (doesFilterListContainsEvent(mBlackList, event))
		{
			Log.e(TAG, "Sending result: " + "\u2716" + " " + eventLogName
					+ ". It is in the black list.");
			return;
		}

		// With an arg the event carries one parameter named "arg"; without one, the map goes
		// unused.
		Map<String, String> args = new HashMap<String, String>();
		if (arg != null)
		{
			args.put("arg", arg);
			FlurryAgent.onEvent(event, args);
		}
		else
		{
			FlurryAgent.onEvent(event);
		}
		
		if (mShowToasts)
		{
			// Copied to a final local so the anonymous Runnable can capture it.
			final String s = eventLogName;
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					Toast.makeText(getContext(), s, Toast.LENGTH_LONG).show();
				}
			});
		}
		if (mWriteLog)
		{
			Log.i(TAG, "Sending result: " + "\u2714" + " " + eventLogName + ". Event has been sent successfully");
		}
	}
	
	// Check if the event name matches any regex pattern in the list
	private boolean doesFilterListContainsEvent(ArrayList<String> filter, String event_id)
	{
		if (event_id != null)
		{
			for (String filterValue : filter)
			{
				// String.matches requires the pattern to cover the whole name, so "Level" does not
				// match "Level_1_Start"; a malformed pattern throws PatternSyntaxException.
				if (event_id.matches(filterValue))
				{
					return true;
				}
			}
		}
		return false;
	}
	
	public void onMoreGames()
	{
		onEvent("MoreGames_Tap");
	}

	public void onNewsletter()
	{
		onEvent("Subscribe_Tap");
	}

	public void onRateIt()
	{
		onEvent("RateIT_Yes");
	}

	public void onRemindMeLater()
	{
		onEvent("RateIT_Later");
	}

	public void onNoThanks()
	{
		onEvent("RateIT_No");
	}

	public void onPurchaseButton()
	{
		onEvent("IAPCatalog_Open");
	}

	public void onStartUnlock(String iapName)
	{
		onEvent("Unlock_" + iapName + "_Buy");
	}

	public void onUnlockCompleted(String iapName)
	{
		onEvent("Unlock_" + iapName + "_Success");
	}
	
	public void onUnlockScreenClose(String iapName)
	{
		onEvent("Unlock_" + iapName + "_Close");
	}
	
	public void onStartPurchase(String iapName)
	{
		onEvent("IAP_" + iapName + "_Buy");
	}
	
	public void onPurchaseCompleted(String iapName)
	{
		onEvent("IAP_" + iapName + "_Success");
	}
	
	public void onPurchaseScreenClose(String iapName)
	{
		onEvent("IAP_" + iapName + "_Close");
	}

	public void onCustomEvent(String event)
	{
		onEvent(event);
	}
	
	public void onUniqueCustomEvent(String event)
	{
		// The marker is saved even when the filters drop the event, so such an event is not tried
		// again while the preference remains.
		if (!hasUniqueEventOccurred(event))
		{
			onEvent(event);
			saveUniqueEvent(event);
		}
	}
	
	private static final String PREFERENCES = "flurry_prefs";
	
	private boolean hasUniqueEventOccurred(String event)
	{
		// Event names are used directly as preference keys; the marker string here and in
		// saveUniqueEvent must stay identical for the check to work.
		return getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(event, "").equals("occured");
	}
	
	private void saveUniqueEvent(String event)
	{
		SharedPreferences.Editor edit = getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
		edit.putString(event, "occured");
		// commit writes synchronously, so the marker is stored before this method returns.
		edit.commit();
	}

	public void onCustomEvent(String event, String arg)
	{
		onEvent(event, arg);
	}

	public void onButtonTellAFriend()
	{
		onEvent("InviteFriend_Tap");
	}

	public void onLevelStart(String levelName)
	{
		onEvent("Level_" + levelName + "_Start");
	}

	public void onLevelComplete(String levelName)
	{
		onEvent("Level_" + levelName + "_Complete");
	}

	public void onChapterStart(String chapterName)
	{
		onEvent("Chapter_" + chapterName + "_Start");
	}

	public void onChapterComplete(String chapterName)
	{
		onEvent("Chapter_" + chapterName + "_Complete");
	}

	private boolean isBadAndroidId(Context context)
	{
		String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return android_id == null || android_id.equals(BAD_DEVICE_ID);
	}

	/**
	 * These four methods bypass onEvent, so filters and toasts do not apply; only write_log
	 * controls logging.
	 */
	public void onFacebookButton()
	{
		FlurryAgent.onEvent("Facebook_Tap");
		if (mWriteLog)
		{
			Log.i(TAG, "Facebook_Tap");
		}
	}
	
	public void onTwitterButton()
	{
		FlurryAgent.onEvent("Twitter_Tap");
		if (mWriteLog)
		{
			Log.i(TAG, "Twitter_Tap");
		}
	}
	
	public void onFacebookSend()
	{
		FlurryAgent.onEvent("Facebook_Send");
		if (mWriteLog)
		{
			Log.i(TAG, "Facebook_Send");
		}
	}
	
	public void onFacebookCancel()
	{
		FlurryAgent.onEvent("Facebook_Cancel");
		if (mWriteLog)
		{
			Log.i(TAG, "Facebook_Cancel");
		}
	}

}
