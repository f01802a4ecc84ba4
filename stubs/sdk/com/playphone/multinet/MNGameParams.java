// Stand-in for the PlayPhone MultiNet SDK (com.playphone.multinet), written from the project's calls
// (PlayPhoneWrapper).
package com.playphone.multinet;

public class MNGameParams {
}
