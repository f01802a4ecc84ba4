package com.welberex.offerlib.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class UniqueIdentifier {
  private UniqueIdentifier() {
    throw new UnsupportedOperationException("Unable to create instance of utility class");
  }

  /**
   * Returns device identifier based on its MAC address and the application package name.
   */
  public static String uniqueDeviceIdentifier(final Context context) {
    final Context appContext = context.getApplicationContext();
    // The package name is appended, so the same device gives a different ID in each application.
    return getHash(getMacAddress(appContext) + appContext.getPackageName());
  }

  /**
   * Returns device identifier based on its MAC address.
   */
  public static String uniqueGlobalDeviceIdentifier(final Context context) {
    final Context appContext = context.getApplicationContext();
    return getHash(getMacAddress(appContext));
  }

  /**
   * Returns device's MAC address, or its Android ID where the platform hides the MAC address.
   */
  public static String getMacAddress(final Context context) {
    final WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    // The MAC address may be null; getHash then returns null, while the per-app variant hashes the
    // string "null" plus the package name.
    final String macAddress = wifiMan.getConnectionInfo().getMacAddress();
    // From Android 6 every device reports this same placeholder instead of its MAC address.
    return "02:00:00:00:00:00".equals(macAddress)
        ? Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) : macAddress;

  }

  /**
   * Returns MD5 hash of the specified text.
   */
  public static String getHash(final String text) {
    String hashtext = null;

    try {
      if (text != null) {
        final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        // getBytes uses the platform default charset, so the hash depends on it for non-ASCII
        // text.
        messageDigest.update(text.getBytes());
        final byte[] digest = messageDigest.digest();
        // Signum 1 keeps the digest positive, and %032x pads it to 32 hex digits, keeping any
        // leading zeros.
        final BigInteger bigInt = new BigInteger(1, digest);
        hashtext = String.format("%032x", bigInt);
      }
    } catch (final NoSuchAlgorithmException exception) {
      // When MD5 is unavailable the failure is only printed, and null is returned.
      exception.printStackTrace();
    }

    return hashtext;
  }
}
