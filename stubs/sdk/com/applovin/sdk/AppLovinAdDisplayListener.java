// Stand-in for the AppLovin SDK, written from the project's calls.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {

    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
