// Stand-in for the PlayPhone MultiNet SDK (com.playphone.multinet), written from the project's calls
// (PlayPhoneWrapper).
package com.playphone.multinet;

public abstract class MNDirectEventHandlerAbstract {
	public void mnDirectSessionStatusChanged(int newStatus) {}
	public void mnDirectDidReceiveGameMessage(String message, MNUserInfo fromUserInfo) {}
	public void mnDirectDoStartGameWithParams(MNGameParams gameParams) {}
	public void mnDirectViewDoGoBack() {}
}
