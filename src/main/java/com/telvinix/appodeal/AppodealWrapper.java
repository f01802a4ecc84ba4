/*
 * Wraps the Appodeal SDK for interstitials, rewarded videos and banners. load reads the app id.
 * init reads the banner position and the debug and logging flags from the XML node's attributes,
 * initializes the SDK with auto-caching and installs the rewarded-video and banner callbacks.
 * Rewarded-video outcomes are posted to the game thread and passed to a native method as 0 for
 * success, 1 for failure and 2 for no video. mShowBanner records that a banner was requested and
 * mBannerShown that the SDK displayed one. A banner requested before it has loaded appears once it
 * loads, and onResume reapplies a shown banner.
 */
package com.telvinix.appodeal;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerCallbacks;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.telvinix.TelvinixException;
import com.telvinix.diag.Log;
import com.telvinix.tools.TelvinixWrapper;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class AppodealWrapper extends TelvinixWrapper {
    private static final String TAG = "TelvinixAppodealWrapper";

    private static final String APPID_KEY = "appodeal_app_id";

    private static final String BANNER_TYPE  = "banner_type";
    private static final String DEBUG        = "debug";
    private static final String LOG_ENABLED  = "write_log";

    /**
     * These are the codes the native showRewardedVideoResult receives.
     */
    private static int RETURN_SUCCESS     = 0;
    private static int RETURN_FAIL        = 1;
    private static int RETURN_NO_VIDEO    = 2;

    private String mAppId;
    /**
     * Stays bottom when the banner_type attribute is missing or holds an unrecognised value.
     */
    private int mBannerType = Appodeal.BANNER_BOTTOM;

    private boolean mShowBanner = false;
    private boolean mBannerShown = false;
    /**
     * Set by onRewardedVideoFinished and read by onRewardedVideoClosed, so a video watched to its
     * end does not also report failure on close.
     */
    private boolean mVideoFinished = false;

	@Override
	public void load() throws TelvinixException {
        mAppId = getStringResource(APPID_KEY);

        // An empty id aborts loading, so init never initializes the SDK without an id.
        if (mAppId.isEmpty()) {
            throw new TelvinixException();
        }
	}

	@Override
	public void init(Node node) throws TelvinixException {

        NamedNodeMap attrs = node.getAttributes();
        Node attr = attrs.getNamedItem(BANNER_TYPE);

        if (attr != null) {
            // Matching is case-sensitive; any value other than top, bottom or center keeps the
            // current type.
            switch (attr.getNodeValue())
            {
                case "top":     mBannerType = Appodeal.BANNER_TOP; break;
                case "bottom":  mBannerType = Appodeal.BANNER_BOTTOM;  break;
                case "center":  mBannerType = Appodeal.BANNER_CENTER; break;
            }
        }

        // Appodeal ad type flags to cache and initialize
        int types = 133;
        // The same flag set is used for auto-caching and initialization.
        Appodeal.setAutoCache(types, true);
        // Uses mAppId from load, so load must run before init.
        Appodeal.initialize(getGameActivity().getActivity(), mAppId, types);

        attr = attrs.getNamedItem(DEBUG);
        if (attr != null && "true".equals(attr.getNodeValue())) {
            // Reached only when the value is exactly "true", so parseBoolean always yields true
            // here.
            Appodeal.setTesting(Boolean.parseBoolean(attr.getNodeValue()));
        }

        attr = attrs.getNamedItem(LOG_ENABLED);
        if (attr != null && "true".equals(attr.getNodeValue())) {
            Appodeal.setLogging(true);
        }

        RewardedVideoCallbacks rewardedVideoListener = new RewardedVideoCallbacks() {
            @Override
            public void onRewardedVideoLoaded() {
                Log.d(TAG, "Video loaded.");
            }

            @Override
            public void onRewardedVideoFailedToLoad() {
                // Reports no video on any load failure, even when no show call is pending.
                onShowRewardedVideoResult(RETURN_NO_VIDEO);
            }

            @Override
            public void onRewardedVideoShown() {
                Log.d(TAG, "Video shown.");
            }

            @Override
            public void onRewardedVideoFinished(int amount, String name) {
                // Set before reporting, so the close that follows sees it and skips the failure
                // result.
                mVideoFinished = true;
                onShowRewardedVideoResult(RETURN_SUCCESS);
            }

            @Override
            public void onRewardedVideoClosed() {
                // A video watched to its end has had its result already.
                if (!mVideoFinished) {
                    onShowRewardedVideoResult(RETURN_FAIL);
                }
                // Cleared after every close so the next video starts unfinished.
                mVideoFinished = false;
            }
        };
        Appodeal.setRewardedVideoCallbacks(rewardedVideoListener);

        BannerCallbacks bannerCallbacks = new BannerCallbacks() {
            @Override
            public void onBannerLoaded() {
                // Displays a banner that showBanner requested before it had loaded; mBannerShown
                // stops it being shown again on later loads.
                if (mShowBanner && !mBannerShown)
                {
                    showBanner();
                }
            }

            @Override
            public void onBannerFailedToLoad() {

            }

            @Override
            public void onBannerShown() {
                mBannerShown = true;
            }

            @Override
            public void onBannerClicked() {

            }
        };

        Appodeal.setBannerCallbacks(bannerCallbacks);
        Log.d(TAG, "Appodeal inited");
	}

    @Override
    public void onResume() {
        super.onResume();
        if (mBannerShown) {
            // Only a banner that has actually been displayed is restored on resume.
            Appodeal.onResume(getGameActivity().getActivity(), mBannerType);
        }
    }

    public void showInterstitial() {
        boolean res = Appodeal.show(getGameActivity().getActivity(), 1);
        Log.d(TAG, "showInterstital call result: " + res);
    }

    public void showRewardedVideo() {
        if (isRewardedVideoAvailable()) {
            boolean res = Appodeal.show(getGameActivity().getActivity(), Appodeal.REWARDED_VIDEO);
            Log.d(TAG, "showRewardedVideo call result: " + res);
            // The SDK refusing to show is reported the same way as no video being loaded.
            if (!res)
            {
                onShowRewardedVideoResult(RETURN_NO_VIDEO);
            }
        } else {
            onShowRewardedVideoResult(RETURN_NO_VIDEO);
        }
    }

    public void showBanner() {
        if (isBannerAvailable()) {
            Appodeal.show(getGameActivity().getActivity(), mBannerType);
        }
        // Set even when nothing is loaded, so onBannerLoaded shows the banner later.
        mShowBanner = true;
    }

    public void hideBanner() {
        mShowBanner = false;
        // Clearing both flags stops onBannerLoaded and onResume from bringing the banner back.
        mBannerShown = false;
        Appodeal.hide(getGameActivity().getActivity(), mBannerType);
    }

    public boolean isInterstitialAdAvailable() {
        return Appodeal.isLoaded(1);
    }

    public boolean isRewardedVideoAvailable() {
        return Appodeal.isLoaded(Appodeal.REWARDED_VIDEO);
    }

    public boolean isBannerAvailable() {
        return Appodeal.isLoaded(mBannerType);
    }

    private void onShowRewardedVideoResult(final int returnCode)
    {
        // Every result goes through the game thread; returnCode is final so the Runnable can
        // capture it.
        getGameActivity().getCallback().postToGameThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Appodeal showRewardVideoResult: "+ returnCode);
                showRewardedVideoResult(getTelvinixTools().getId(), returnCode);
            }
        });
    }

    public static native void showRewardedVideoResult(String toolsId, int returnCode);
}
