// Stand-in for the PlayPhone MultiNet SDK (com.playphone.multinet), written from the project's calls
// (PlayPhoneWrapper).
package com.playphone.multinet;

public class MNDirectPopup {
	private static int sActions;

	/** Which kinds of pop-up notice (a bit mask) the game lets show. */
	public static void init(int actions) {
		sActions = actions;
	}
}
