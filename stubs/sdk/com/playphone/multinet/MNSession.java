// Stand-in for the PlayPhone MultiNet SDK (com.playphone.multinet), written from the project's calls
// (PlayPhoneWrapper). The player signs in through the dashboard.
package com.playphone.multinet;

public class MNSession {
	private boolean mLoggedIn;

	public boolean isUserLoggedIn() { return mLoggedIn; }

	void logIn() { mLoggedIn = true; }
}
