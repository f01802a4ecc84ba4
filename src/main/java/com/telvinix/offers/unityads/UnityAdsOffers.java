/*
 * Connects Unity Ads rewarded video to the offers framework. init optionally turns on test mode,
 * then starts the SDK with a game id read from a string resource and registers this object as its
 * listener. The fetch callbacks set mIsAvailable, which gates both isAvailable and openCatalog;
 * each selects the requested zone before asking the SDK whether an ad can be shown. openCatalog
 * remembers the item id, and onVideoCompleted credits that item through offerInstalled when the
 * video was watched to the end.
 */
package com.telvinix.offers.unityads;

import android.content.Intent;
import android.os.Bundle;

import com.telvinix.Utils;
import com.telvinix.diag.Log;
import com.telvinix.offers.manager.AndroidOffers;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import java.util.Map;

public final class UnityAdsOffers extends AndroidOffers implements IUnityAdsListener {

  private static final String GAME_ID = "unity_ads_game_id";
  private static final String UNITY_ZONE = "zone";
  private static final String UNITY_ITEM_ID = "itemId";

  private static final String TAG = "TelvinixUnityAds";

  public static UnityAdsOffers instance = new UnityAdsOffers();

  /**
   * Stays false until the SDK reports a completed fetch, so no zone counts as available before
   * then.
   */
  private boolean mIsAvailable = false;
  private String mItemId = "";

  @Override
  protected void init(Map<String, String> params) {
    // Only the presence of the "test" key matters; its value is never read.
    if(params.containsKey("test")) {
      UnityAds.setTestMode(true);
      Log.w(TAG, "Test mode ON");
    }
    UnityAds.init(sActivity, Utils.getStringResource(sActivity.getApplicationContext(), GAME_ID), this);
    Log.w(TAG, "Inited");
  }

  @Override
  public void openCatalog(Map<String, String> params) {
    Log.w(TAG, "openCatalog");
    String zoneId = params.get(UNITY_ZONE);
    // Assigned before the checks below, so every call replaces the remembered item, even when no
    // video is shown.
    mItemId = params.get(UNITY_ITEM_ID);
    if(zoneId != null && mItemId != null && mIsAvailable) {
      Log.w(TAG, String.format("openCatalog zone=%s itemId=%s", zoneId, mItemId));
      // The zone must be set before canShow so the check and the show apply to that zone.
      UnityAds.setZone(zoneId);
      if(UnityAds.canShow() && UnityAds.canShowAds()) {
        Log.w(TAG, "openCatalog show");
        UnityAds.show();
      }
    }
  }

  @Override
  public boolean isAvailable(Map<String, String> params) {
    boolean result = false;
    String zoneId = params.get(UNITY_ZONE);
    // Runs the same checks as openCatalog but never shows anything, so callers can test a zone
    // before opening it.
    if(zoneId != null && mIsAvailable) {
      UnityAds.setZone(zoneId);
      if(UnityAds.canShow() && UnityAds.canShowAds()) {
        result = true;
      }
    }
    return result;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Points the SDK at the current activity again; onResume does the same after the app returns
    // to the foreground.
    UnityAds.changeActivity(sActivity);
  }

  @Override
  public void onResume() {
    UnityAds.changeActivity(sActivity);
  }

  @Override
  public void onPause() {
  }

  @Override
  public void onStart() {
  }

  @Override
  public void onStop() {
  }

  @Override
  public void onDestroy() {
  }

  @Override
  public void onRestart() {
  }

  @Override
  public void handleActivityResult(int requestCode, int resultCode, Intent data) {
  }

  @Override
  public void onFetchCompleted() {
    mIsAvailable = true;
  }

  @Override
  public void onFetchFailed() {
    // A failed fetch makes every later isAvailable and openCatalog call refuse until a fetch
    // completes again.
    mIsAvailable = false;
  }

  @Override
  public void onHide() {

  }

  @Override
  public void onShow() {
  }

  @Override
  public void onVideoCompleted(String itemKey, boolean skipped) {
    Log.w(TAG, String.format("onVideoCompleted mItemId=%s itemKey=%s skipped=%b", mItemId, itemKey, skipped));
    // A skipped video credits nothing; a finished one credits the item from the last openCatalog
    // call with an amount of 1.0.
    if(!skipped) {
      offerInstalled(mItemId, 1.0);
    }
  }

  @Override
  public void onVideoStarted() {

  }
}
