/*
 * Caches properties read from the app's own APK at META-INF/welberex.properties in static fields
 * and serves the PID value from them, falling back to a default when it is missing, empty or not a
 * parsable int. Loading happens once per process: the context-taking getPID loads on demand, while
 * the no-argument one only reads and yields the default until loadProperties has run.
 */
package com.welberex.properties;

import android.content.Context;
import android.util.Log;

import java.util.Properties;

public class WelberexProperties {

  private static final String TAG = WelberexProperties.class.getName();
  private static final String WELBEREX_PROPERTIES_PATH = "META-INF/welberex.properties";
  private static final String PID_KEY = "PID";
  private static final String DEFAULT_PID = "42";
  private static Properties welberexProperties;
  private static String apkSourcePath;
  private static Boolean isLoaded = false;

  public static void loadProperties(final Context context) {
    // sourceDir is the path of the installed APK, which is itself a zip archive.
    apkSourcePath = context.getApplicationInfo().sourceDir;

    if (!isLoaded) {
      welberexProperties = PropsFromZipHelper.loadPropertiesFromZip(apkSourcePath,
          WELBEREX_PROPERTIES_PATH);
      isLoaded = true;
    }
  }

  public static String getPID() {
    return getValidPID(getProperty(PID_KEY));
  }

  public static String getPID(final Context context) {
    return getValidPID(getProperty(context, PID_KEY));
  }

  private static String getValidPID(final String PID) {
    String validPID = PID;

    if (!isValidPID(validPID)) {
      Log.w(TAG, "PID is invalid returning default PID");
      validPID = DEFAULT_PID;
    }

    return validPID;
  }

  private static boolean isValidPID(final String PID) {
    boolean result = false;

    if ((PID != null) && (PID.length() > 0)) {
      try {
        // Only int range is checked: "-5" passes, while "2147483648" or "4.2" fall back to the
        // default.
        Integer.parseInt(PID);
        result = true;
      } catch (final NumberFormatException e) {
        result = false;
      }
    }

    return result;
  }

  private static String getProperty(final Context context, final String key) {
    if (!isLoaded) {
      loadProperties(context);
    }

    // loadPropertiesFromZip returns a Properties on every path, so this is non-null once loaded; a
    // missing key gives null, which getValidPID replaces.
    return welberexProperties.getProperty(key);
  }

  private static String getProperty(final String key) {

    final String value;

    if (isLoaded) {
      value = welberexProperties.getProperty(key);
    } else {
      value = null;
      Log.w(TAG, "Properties are not loaded");
    }

    return value;
  }
}
