// Stand-in for the PlayPhone MultiNet SDK (com.playphone.multinet), written from the project's calls
// (PlayPhoneWrapper).
package com.playphone.multinet;

public class MNDirectPopup {
	/** Which kinds of pop-up notice (a bit mask) the game lets show: none show here. */
	public static void init(int actions) {
	}
}
