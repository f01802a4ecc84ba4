package com.welberex.offerlib.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class DeviceUtils {
  /**
   * Throwing here also stops reflection from creating an instance, not just ordinary callers.
   */
  private DeviceUtils() {
    throw new UnsupportedOperationException("Unable to create instance of utility class");
  }

  /**
   * Returns whether the device has a connected network.
   */
  public static boolean isNetworkAvailable(final Context context) {
    final ConnectivityManager manager = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    // getActiveNetworkInfo returns null when there is no default network. The null check turns
    // that case into "not available" instead of a NullPointerException.
    final NetworkInfo info = manager.getActiveNetworkInfo();
    return (info != null) && info.isConnected();
  }

  /**
   * Returns screen width in pixels.
   */
  public static int getScreenWidth(final Context context) {
    return context.getResources().getDisplayMetrics().widthPixels;
  }

  /**
   * Returns screen height in pixels.
   */
  public static int getScreenHeight(final Context context) {
    return context.getResources().getDisplayMetrics().heightPixels;
  }

  /**
   * Returns whether the screen is in landscape orientation.
   */
  public static boolean isLandscape(final Context context) {
    return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
  }
}
