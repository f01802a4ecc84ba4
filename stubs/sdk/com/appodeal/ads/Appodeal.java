// Stand-in for the Appodeal SDK, written from the project's calls.
package com.appodeal.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Ad types are bit flags. initialize loads the auto-cached types (reported on the main looper),
 * show uses a loaded ad up and loads the next when auto-caching. A rewarded video stays on screen
 * until finishVideo or closeVideo; the banner shown is getShownBanner.
 */
public final class Appodeal {

    public static final int BANNER = 4;
    public static final int BANNER_BOTTOM = 8;
    public static final int BANNER_TOP = 16;
    public static final int BANNER_CENTER = 32;
    public static final int REWARDED_VIDEO = 128;
    private static final int BANNERS = BANNER | BANNER_BOTTOM | BANNER_TOP | BANNER_CENTER;

    /**
     * Starts at 0: nothing auto-caches until setAutoCache(types, true), while Appodeal's SDK
     * auto-caches all types by default.
     */
    private static int sAutoCache;
    private static int sLoaded;
    private static int sShownBanner;
    private static boolean sVideoShown;
    private static String sAppKey;
    private static boolean sTesting;
    private static boolean sLogging;
    private static BannerCallbacks sBannerCallbacks;
    private static RewardedVideoCallbacks sVideoCallbacks;

    private Appodeal() {
    }

    public static void setAutoCache(int types, boolean autoCache) {
        sAutoCache = autoCache ? sAutoCache | types : sAutoCache & ~types;
    }

    public static void initialize(Activity activity, String appKey, int types) {
        sAppKey = appKey;
        sLoaded = 0;
        sShownBanner = 0;
        sVideoShown = false;
        cache(types & sAutoCache);
    }

    /**
     * Stored but never read here; Appodeal's SDK serves test ads in testing mode.
     */
    public static void setTesting(boolean testing) {
        sTesting = testing;
    }

    public static void setLogging(boolean logging) {
        sLogging = logging;
    }

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
        sVideoCallbacks = callbacks;
    }

    public static void setBannerCallbacks(BannerCallbacks callbacks) {
        sBannerCallbacks = callbacks;
    }

    public static boolean isLoaded(int type) {
        return (sLoaded & flags(type)) != 0;
    }

    /**
     * Shows a loaded ad of the type; returns false when none is loaded.
     */
    public static boolean show(Activity activity, int type) {
        if (!isLoaded(type)) {
            return false;
        }
        if ((type & BANNERS) != 0) {
            sShownBanner = type;
            if (sBannerCallbacks != null) {
                sBannerCallbacks.onBannerShown();
            }
            return true;
        }
        sLoaded &= ~type;
        if (type == REWARDED_VIDEO) {
            sVideoShown = true;
            if (sVideoCallbacks != null) {
                sVideoCallbacks.onRewardedVideoShown();
            }
        }
        cache(type & sAutoCache);
        return true;
    }

    public static void hide(Activity activity, int type) {
        if ((sShownBanner & type) != 0) {
            sShownBanner = 0;
        }
    }

    /**
     * Puts the banner of the type back on screen after the activity resumes.
     */
    public static void onResume(Activity activity, int type) {
        if (isLoaded(type)) {
            sShownBanner = type;
        }
    }

    public static int getShownBanner() {
        return sShownBanner;
    }

    /**
     * The video on screen plays to its end and closes: the reward is reported, then the close.
     */
    public static void finishVideo() {
        if (sVideoShown) {
            sVideoShown = false;
            // Fixed reward here; Appodeal's SDK reports the app's configured amount and name.
            sVideoCallbacks.onRewardedVideoFinished(1, "reward");
            sVideoCallbacks.onRewardedVideoClosed();
        }
    }

    /**
     * The user closes the video on screen before its end.
     */
    public static void closeVideo() {
        if (sVideoShown) {
            sVideoShown = false;
            sVideoCallbacks.onRewardedVideoClosed();
        }
    }

    private static int flags(int type) {
        return (type & BANNERS) != 0 ? BANNER : type;
    }

    private static void cache(final int types) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sAppKey == null || sAppKey.isEmpty()) {
                    return;
                }
                sLoaded |= types;
                if ((types & BANNER) != 0 && sBannerCallbacks != null) {
                    sBannerCallbacks.onBannerLoaded();
                }
                if ((types & REWARDED_VIDEO) != 0 && sVideoCallbacks != null) {
                    sVideoCallbacks.onRewardedVideoLoaded();
                }
            }
        });
    }
}
