/*
 * Stateless static helpers that read string resources, manifest meta-data, XML attributes, the
 * screen-size class and device identifiers. Each call queries the context or the platform again
 * and keeps nothing between calls. Every lookup that can find nothing ends in a default (null, 0
 * or an empty map) rather than an exception.
 */
package com.telvinix;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.util.HashMap;
import java.util.Map;

/**
 * Small helpers shared by the wrappers, the stores and the offer providers.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * Returns the string resource of that name, or null when the app has none.
     */
    public static String getStringResource(Context context, String name) {
        // getIdentifier returns 0 when no string of that name exists in the app's package, and 0
        // is never a valid resource id.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }

    /**
     * Returns the element's attributes as a map of name to value.
     */
    public static Map<String, String> parametersFromXmlNode(Node node) {
        Map<String, String> parameters = new HashMap<String, String>();
        // A null node, or a node kind with no attributes such as text, gives null here, so the
        // result is an empty map rather than an error.
        NamedNodeMap attributes = node == null ? null : node.getAttributes();
        if (attributes != null) {
            for (int i = 0; i < attributes.getLength(); i++) {
                Node attribute = attributes.item(i);
                // If names repeat, a later attribute overwrites an earlier one in the map.
                parameters.put(attribute.getNodeName(), attribute.getNodeValue());
            }
        }
        return parameters;
    }

    public static String getManifestStringValue(Context context, String key) {
        Bundle metaData = getMetaData(context);
        return metaData == null ? null : metaData.getString(key);
    }

    public static int getManifestIntegerValue(Context context, String key) {
        Bundle metaData = getMetaData(context);
        // Bundle.getInt returns 0 for a missing key or a non-integer value, so 0 also stands for
        // "not set".
        return metaData == null ? 0 : metaData.getInt(key);
    }

    /**
     * Looks up the app's own package, so NameNotFoundException is not expected; it is caught only
     * because the API declares it.
     */
    private static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * A large or extra large screen counts as an HD (tablet) device.
     */
    public static boolean isHdDevice(Context context) {
        // Masks out only the size bits: large (3) and extra large (4) pass, while normal (2) and
        // small (1) do not.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getSerial() {
        return Build.SERIAL;
    }
}
