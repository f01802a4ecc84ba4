/*
 * Finds a lower-case country code for the device, either from the default locale or by
 * reverse-geocoding the last location cached by the network provider. The location path returns
 * null when the network check fails, no location is cached, the geocoder finds no address or
 * country code, or the lookup throws an IOException.
 */
package com.welberex.offerlib.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

final class LocationUtils {
  private LocationUtils() {
    throw new UnsupportedOperationException("Unable to create instance of utility class");
  }

  /**
   * Returns device locale country code.
   */
  static String getCountryCodeFromLocale() {
    // Lower-cased to match the form returned by getCountryCodeFromLocation; the result can be
    // empty when the locale has no country.
    return Locale.getDefault().getCountry().toLowerCase();
  }

  /**
   * Returns device country code for a current location.
   */
  static String getCountryCodeFromLocation(final Context context) {
    String countryCode = null;
    // The application context is used for the system service and the Geocoder so that no
    // shorter-lived context passed in is held.
    final Context appContext = context.getApplicationContext();

    if (DeviceUtils.isNetworkAvailable(appContext)) {
      final LocationManager locationManager = (LocationManager) appContext
          .getSystemService(Context.LOCATION_SERVICE);
      // This returns a cached fix without requesting a new one, so it is null when the provider
      // has none yet.
      final Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

      if (location != null) {
        try {
          final Geocoder geoCoder = new Geocoder(appContext);
          // Only the single best address is asked for; the geocoder may still return null or an
          // empty list, which both lead to null.
          final List<Address> foundAddresses = geoCoder.getFromLocation(location.getLatitude(),
              location.getLongitude(), 1);

          if ((foundAddresses != null) && !foundAddresses.isEmpty()) {
            final Address address = foundAddresses.get(0);

            if ((address != null) && !TextUtils.isEmpty(address.getCountryCode())) {
              countryCode = address.getCountryCode().toLowerCase();
            }
          }

        } catch (final IOException exception) {
          // The IOException is logged and swallowed, so the caller just sees null.
          WelberexLog.e("Unable to get country code from GPS");
        }
      }
    }

    return countryCode;
  }
}
