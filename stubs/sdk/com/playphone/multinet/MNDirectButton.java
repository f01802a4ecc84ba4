// Stand-in for the PlayPhone MultiNet SDK (com.playphone.multinet), written from the project's calls
// (PlayPhoneWrapper).
package com.playphone.multinet;

public class MNDirectButton {
	private static boolean sVisible;

	public static void initWithLocation(int gravity) {
	}

	public static void show() { sVisible = true; }
	public static void hide() { sVisible = false; }

	public static boolean isVisible() { return sVisible; }
}
