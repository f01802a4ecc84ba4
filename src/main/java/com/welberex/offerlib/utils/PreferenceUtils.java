/*
 * Keeps the library's persisted state in one private SharedPreferences file: the device token,
 * application ID and signature as strings, and boolean flags per anchor and per offer. Flag keys
 * are built by appending the anchor or offer ID to a fixed prefix, so each ID gets its own entry.
 * Getters return null or false when nothing was stored. Every setter opens a fresh editor and
 * calls commit, which writes synchronously before returning.
 */
package com.welberex.offerlib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.welberex.offerlib.model.WelberexAnchor;
import com.welberex.offerlib.model.WelberexOffer;

public final class PreferenceUtils {

  /**
   * Changing this name or any key below makes values already stored on devices unreachable.
   */
  private static final String PREFERENCES_NAME = "com.welberex.sdk.PREFERENCES";

  private static final String KEY_APP_ID = "com.welberex.sdk.KEY_APP_ID";

  private static final String KEY_APP_SIGNATURE = "com.welberex.sdk.KEY_APP_SIGNATURE";

  private static final String KEY_TOKEN = "com.welberex.sdk.KEY_TOKEN";

  private static final String KEY_ANCHOR_SHOWN = "com.welberex.sdk.KEY_ANCHOR_SHOWN";

  private static final String KEY_ANCHOR_COMPLETED = "com.welberex.sdk.KEY_ANCHOR_COMPLETED";

  private static final String KEY_OFFER_COMPLETED = "com.welberex.sdk.KEY_OFFER_COMPLETED";

  static String getAnchorShownKey(final String anchorId) {
    // The ID is appended with no separator, so anchor "a1" maps to
    // "com.welberex.sdk.KEY_ANCHOR_SHOWNa1"; a null ID becomes the text "null" through string
    // concatenation.
    return KEY_ANCHOR_SHOWN + anchorId;
  }

  static String getAnchorCompletedKey(final String anchorId) {
    return KEY_ANCHOR_COMPLETED + anchorId;
  }

  static String getOfferCompletedKey(final String offerId) {
    return KEY_OFFER_COMPLETED + offerId;
  }

  static SharedPreferences getPreferences(final Context context) {
    // MODE_PRIVATE limits the file to the calling app.
    return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
  }

  static SharedPreferences.Editor getEditor(final Context context) {
    return getPreferences(context).edit();
  }

  /**
   * Obtains device token.
   */
  static String getToken(final Context context) {
    return getPreferences(context).getString(KEY_TOKEN, null);
  }

  /**
   * Stores device token.
   */
  static void putToken(final Context context, final String token) {
    getEditor(context).putString(KEY_TOKEN, token).commit();
  }

  /**
   * Obtains application ID.
   */
  static String getAppId(final Context context) {
    return getPreferences(context).getString(KEY_APP_ID, null);
  }

  /**
   * Stores application ID.
   */
  static void putAppId(final Context context, final String appId) {
    getEditor(context).putString(KEY_APP_ID, appId).commit();
  }

  /**
   * Obtains application signature.
   */
  static String getAppSignature(final Context context) {
    return getPreferences(context).getString(KEY_APP_SIGNATURE, null);
  }

  /**
   * Stores application signature.
   */
  static void putAppSignature(final Context context, final String appSignature) {
    getEditor(context).putString(KEY_APP_SIGNATURE, appSignature).commit();
  }

  /**
   * Checks whether an anchor with specified ID is shown.
   */
  public static boolean isAnchorShown(final Context context, final String anchorId) {
    return getPreferences(context).getBoolean(getAnchorShownKey(anchorId), false);
  }

  /**
   * Sets whether an anchor is shown.
   */
  public static void setAnchorShown(final Context context, final String anchorId, final boolean isShown) {
    getEditor(context).putBoolean(getAnchorShownKey(anchorId), isShown).commit();
  }

  /**
   * Checks whether an anchor with specified ID is completed.
   */
  public static boolean isAnchorCompleted(final Context context, final String anchorId) {
    // This overload reads the anchor-completed flag for the ID, whereas the overload taking a
    // WelberexAnchor reads the offer-completed flag instead.
    return getPreferences(context).getBoolean(getAnchorCompletedKey(anchorId), false);
  }

  /**
   * Checks whether the offer of the specified anchor is completed.
   */
  public static boolean isAnchorCompleted(final Context context, final WelberexAnchor anchor) {
    final WelberexOffer offer = anchor.getOffer();

    // An anchor without an offer counts as not completed; the anchor itself must be non-null or
    // getOffer throws.
    return offer != null ? isOfferCompleted(context, offer.getId()) : false;
  }

  /**
   * Sets whether an anchor is completed.
   */
  public static void setAnchorCompleted(final Context context, final String anchorId,
      final boolean isCompleted) {
    // Only the String overload of isAnchorCompleted reads this flag; setOfferCompleted drives the
    // WelberexAnchor overload.
    getEditor(context).putBoolean(getAnchorCompletedKey(anchorId), isCompleted).commit();
  }

  /**
   * Checks whether an offer with specified ID is completed.
   */
  public static boolean isOfferCompleted(final Context context, final String offerId) {
    // Defaults to false for an offer that was never marked.
    return getPreferences(context).getBoolean(getOfferCompletedKey(offerId), false);
  }

  /**
   * Sets whether an offer is completed.
   */
  public static void setOfferCompleted(final Context context, final String offerId,
      final boolean isCompleted) {
    getEditor(context).putBoolean(getOfferCompletedKey(offerId), isCompleted).commit();
  }

}
