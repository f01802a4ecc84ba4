/*
 * Reads a properties entry from inside a zip archive such as an APK, trying the XML properties
 * format first and the plain name=value format second. The XML result is used when non-empty,
 * otherwise the plain one. A missing archive, a missing entry, or both parses coming up empty are
 * logged, and an empty Properties is returned instead of an exception.
 */
package com.welberex.properties;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class PropsFromZipHelper {

  private static final String TAG = PropsFromZipHelper.class.getName();

  public static Properties loadPropertiesFromZip(final String zipFilePath,
      final String propsFilePath) {
    // This empty instance is what callers get on every logged failure path.
    Properties properties = new Properties();

    final Properties propertiesFromXML = new Properties();
    final Properties propertiesFromValueNamePairs = new Properties();
    InputStream inputStream = null;

    try {
      final ZipFile zipFile = new ZipFile(new File(zipFilePath));

      try {
        final ZipEntry params = zipFile.getEntry(propsFilePath);

        if (params != null) {

          // reading properties from ".xml" format
          try {
            inputStream = zipFile.getInputStream(params);
            // A plain-text file makes loadFromXML throw; the catch is silent so the name=value
            // attempt still runs.
            propertiesFromXML.loadFromXML(inputStream);
            inputStream.close();
          } catch (final InvalidPropertiesFormatException e) {
          } catch (final IOException e) {
          }

          // reading properties from name=value format

          try {
            // A new stream is opened because the first one was consumed by the XML attempt.
            inputStream = zipFile.getInputStream(params);
            propertiesFromValueNamePairs.load(inputStream);
            inputStream.close();
          } catch (final IOException | IllegalArgumentException e) {
          }

          if ((propertiesFromXML.isEmpty()) && (propertiesFromValueNamePairs.isEmpty())) {
            throw new InvalidPropertiesFormatException("Invalid properties format or empty");
          } else if (!propertiesFromXML.isEmpty()) {
            properties = propertiesFromXML;
          } else {
            // We know from the previous statement that it is not empty
            properties = propertiesFromValueNamePairs;
          }

        } else {
          // A missing entry is raised as FileNotFoundException so it shares the catch and log
          // message below.
          throw new FileNotFoundException();
        }
      } catch (final FileNotFoundException e) {
        Log.w(TAG, "Failed to load properties from file : Params file not found");
      } catch (final InvalidPropertiesFormatException e) {
        Log.w(TAG, "Failed to load properties from file : Invalid properties format or empty");
      }

      zipFile.close();

    } catch (final ZipException e) {
      Log.w(TAG, "Failed access zipFile : ZipException occured");
      e.printStackTrace();
    } catch (final IOException e) {
      Log.w(TAG, "Failed access zipFile : IOException occured");
      e.printStackTrace();
    }

    return properties;
  }
}
