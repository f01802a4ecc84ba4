// Stand-in for the Appodeal SDK, written from the project's calls.
package com.appodeal.ads;

public interface BannerCallbacks {

    void onBannerLoaded();

    void onBannerFailedToLoad();

    void onBannerShown();

    void onBannerClicked();
}
