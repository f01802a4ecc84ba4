// Stand-in for the AppLovin SDK, written from the project's calls.
package com.applovin.sdk;

/**
 * One ad served by AppLovin.
 */
public class AppLovinAd {
}
