// Stand-in for the PlayPhone MultiNet SDK (com.playphone.multinet), written from the project's calls
// (PlayPhoneWrapper). The session, the virtual items and the shop of one game, made anew by init.
package com.playphone.multinet;

import android.app.Activity;
import android.content.Intent;

import com.playphone.multinet.providers.MNVItemsProvider;
import com.playphone.multinet.providers.MNVShopProvider;

public class MNDirect {
	private static int sGameId;
	private static String sGameKey;
	private static MNDirectEventHandlerAbstract sEventHandler;
	private static MNSession sSession;
	private static MNVItemsProvider sVItemsProvider;
	private static MNVShopProvider sVShopProvider;

	public static void init(int gameId, String gameKey, MNDirectEventHandlerAbstract eventHandler, Activity activity) {
		if (gameKey == null)
			throw new IllegalArgumentException("PlayPhone: game key is required");
		sGameId = gameId;
		sGameKey = gameKey;
		sEventHandler = eventHandler;
		sSession = new MNSession();
		sVItemsProvider = new MNVItemsProvider();
		sVShopProvider = new MNVShopProvider();
		MNDirectUIHelper.setHostActivity(activity);
	}

	/** Only a launch by the PlayPhone app carries game parameters: nothing launches the game so here. */
	public static void handleApplicationIntent(Intent intent) {
	}

	public static int getGameId() { return sGameId; }
	public static String getGameKey() { return sGameKey; }
	public static MNSession getSession() { return sSession; }
	public static MNVItemsProvider getVItemsProvider() { return sVItemsProvider; }
	public static MNVShopProvider getVShopProvider() { return sVShopProvider; }
}
