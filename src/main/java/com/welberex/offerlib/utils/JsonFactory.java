package com.welberex.offerlib.utils;

import com.welberex.offerlib.model.WelberexAnchor;
import com.welberex.offerlib.model.WelberexApp;
import com.welberex.offerlib.model.WelberexBanner;
import com.welberex.offerlib.model.WelberexCompletedOffer;
import com.welberex.offerlib.model.WelberexMedia;
import com.welberex.offerlib.model.WelberexOffer;
import com.welberex.offerlib.model.WelberexTier;

import java.util.Collection;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that map server JSON into model objects; every method throws JSONException when a
 * required field is missing or has the wrong type.
 */
public final class JsonFactory {
  private JsonFactory() {
    throw new UnsupportedOperationException("Unable to create instance of utility class");
  }

  /**
   * Returns video preview URL.
   */
  static String toVideoUrl(final JSONObject banner) throws JSONException {
    // A "videos" value that is an array yields null; any other value is returned as a string, and
    // a missing key gives the empty string from optString, not null.
    return (banner != null) && banner.optJSONArray("videos") == null ? banner.optString("videos")
        : null;
  }

  /**
   * Returns image URL.
   */
  static String toImageUrl(final JSONObject images, final String key) throws JSONException {
    // With no images object the result is null, but a missing key inside it gives the empty
    // string.
    return images != null ? images.optString(key) : null;
  }

  /**
   * Constructs an {@link WelberexApp} instance of a specified {@link JSONObject}.
   */
  static WelberexApp toWelberexApp(final JSONObject json) throws JSONException {
    final String id = json.getString("_id");
    final String name = json.getString("name");
    final String googlePackage = json.getString("gplay_package");
    final String appStoreUrl = json.getString("app_store_url");

    return new WelberexApp(id, name, googlePackage, appStoreUrl);
  }

  /**
   * Constructs an {@link WelberexTier} instance of a specified {@link JSONObject}.
   */
  static WelberexTier toWelberexTier(final JSONObject json) throws JSONException {
    final String id = json.getString("_id");
    final String title = json.getString("title");

    return new WelberexTier(id, title);
  }

  /**
   * Constructs an {@link WelberexMedia} instance of a specified {@link JSONObject}.
   */
  static WelberexMedia toWelberexMedia(final JSONObject json) throws JSONException {

    final JSONObject images = json.optJSONObject("images");
    final String landscape = toImageUrl(images, "landscape");
    final String portrait = toImageUrl(images, "portrait");
    final String videoUrl = toVideoUrl(json);

    return new WelberexMedia(landscape, portrait, videoUrl);
  }

  /**
   * Constructs an {@link WelberexOffer} instance of a specified {@link JSONObject}.
   */
  static WelberexOffer toWelberexOffer(final JSONObject json) throws JSONException {
    // Offer fields sit under "offer", while "resources" and "completed" are read from the
    // enclosing object, so this takes the whole result, not the offer itself.
    final JSONObject offer = json.getJSONObject("offer");
    final String id = offer.getString("_id");
    final String title = offer.getString("title");
    // The URL is optional and becomes the empty string when absent; the other offer fields are
    // required.
    final String url = offer.optString("url");

    final WelberexTier tier = toWelberexTier(offer.getJSONObject("tier"));
    final WelberexApp app = toWelberexApp(offer.getJSONObject("application"));
    final WelberexMedia media = toWelberexMedia(json.getJSONObject("resources"));

    final boolean completed = json.getBoolean("completed");

    return new WelberexOffer(id, title, url, tier, app, media, completed);
  }

  /**
   * Constructs an {@link WelberexBanner} instance of a specified {@link JSONObject}.
   */
  static WelberexBanner toWelberexBanner(final JSONObject json) throws JSONException {
    // The ID falls back to the empty string, so a banner without "_id" still builds.
    final String id = json.optString("_id", "");
    final String url = json.optString("url");
    final WelberexMedia media = toWelberexMedia(json);

    return new WelberexBanner(id, media, url);
  }

  /**
   * Constructs an {@link WelberexAnchor} instance of a specified {@link JSONObject} and anchor ID.
   */
  static WelberexAnchor toWelberexAnchor(final JSONObject json, final String id) throws JSONException {

    // An "error" object takes priority over any data and is raised as a JSONException carrying its
    // message.
    final JSONObject error = json.optJSONObject("error");

    if (error != null) {
      throw new JSONException(error.optString("message", "Remote server error"));
    }

    WelberexAnchor anchor = null;

    // A "data" array means there is no anchor, and null is returned; otherwise "data" must be an
    // object.
    if (json.optJSONArray("data") == null) {
      final JSONObject result = json.getJSONObject("data");

      WelberexBanner banner = null;
      WelberexOffer offer = null;

      if (result.has("banner")) {
        banner = toWelberexBanner(result.getJSONObject("banner"));
      }

      if (result.has("offer")) {
        // The whole result is passed, because toWelberexOffer reads "offer" and "resources" side by
        // side.
        offer = toWelberexOffer(result);
      }

      anchor = new WelberexAnchor(id, banner, offer);
    }

    return anchor;
  }

  /**
   * Constructs an {@link WelberexCompletedOffer} instance of a specified {@link JSONObject}.
   */
  static WelberexCompletedOffer toWelberexCompletedOffer(final JSONObject json) throws JSONException {
    final String id = json.getString("_id");
    final WelberexTier tier = toWelberexTier(json.getJSONObject("tier"));
    return new WelberexCompletedOffer(id, tier);
  }

  /**
   * Returns a collection of completed offers.
   */
  static Collection<WelberexCompletedOffer> toWelberexCompletedOffers(final JSONObject result)
      throws JSONException {
    // A HashSet drops entries that compare equal, so duplicates in the array collapse according to
    // the equals of WelberexCompletedOffer.
    Collection<WelberexCompletedOffer> completedOffers = new HashSet<WelberexCompletedOffer>();
    // "data" must be an array here; an empty array gives an empty set.
    final JSONArray completedOfferArray = result.getJSONArray("data");

    for (int i = 0; i < completedOfferArray.length(); i++) {
      final WelberexCompletedOffer completedOffer = toWelberexCompletedOffer(completedOfferArray
          .getJSONObject(i));

      completedOffers.add(completedOffer);
    }

    return completedOffers;
  }
}
