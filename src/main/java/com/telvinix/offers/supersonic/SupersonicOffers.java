/*
 * Wraps the Supersonic SDK as one instance for the offer manager. init reads options, builds the
 * user id, registers the listeners and starts both offerwall and rewarded video init. isAvailable
 * then blocks until the requested kind reports in, and openCatalog shows a video or the offerwall.
 * Init results and offerwall credits come back through listener callbacks, which set the init
 * flags, wake waiting threads on the shared monitor and credit rewards scaled by mRewardScale.
 * init must run before the other calls, since they use mSupersonic without a null check.
 */
package com.telvinix.offers.supersonic;

import android.content.Intent;
import android.os.Bundle;

import com.telvinix.Utils;
import com.telvinix.diag.Log;
import com.telvinix.offers.manager.AndroidOffers;
import com.supersonic.adapters.supersonicads.SupersonicConfig;
import com.supersonic.mediationsdk.integration.IntegrationHelper;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class SupersonicOffers extends AndroidOffers {
  private static final String TAG = "TelvinixSupersonic";
  private Supersonic mSupersonic = null;
  /**
   * Item that the next offerwall credit is booked under; each openCatalog overwrites it, so later
   * credits go to the latest item.
   */
  private String mLastItemId = "";
  private static final String ITEM_ID = "itemId";
  private static final String GAME_ID = "supersonic_game_id";
  private AtomicBoolean mOfferwallInited = new AtomicBoolean(false);
  private AtomicBoolean mRewardedVideoInited = new AtomicBoolean(false);
  /**
   * Shared by both kinds: each init callback, success or failure, notifies every thread waiting on
   * it.
   */
  private Object mSyncInitMonitor = new Object();
  private String mAppId;
  private String mUserId;
  private static final String SUPERSONIC_RANDOM_ID = "random_id";
  private boolean mRandomId = false;
  private static final String SUPERSONIC_CHECK_INTEGRATION = "check_integration";
  private static final String SUPERSONIC_REWARD_SCALE = "reward_scale";
  /**
   * Multiplier on every credited quantity; for example, 0.5 turns 40 credits into 20.
   */
  private double mRewardScale = 1.0;

  public static SupersonicOffers instance;
  static {
    instance = new SupersonicOffers();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
  }

  @Override
  protected void init(Map<String, String> parameters) {
    Log.i(TAG, "Supersonic offers init");
    mSupersonic = SupersonicFactory.getInstance();
    if (parameters.containsKey(SUPERSONIC_RANDOM_ID)) {
      // parseBoolean gives false for anything but "true" in any letter case; a malformed
      // reward_scale makes parseDouble throw and stops init.
      mRandomId = Boolean.parseBoolean(parameters.get(SUPERSONIC_RANDOM_ID));
    }
    if (parameters.containsKey(SUPERSONIC_REWARD_SCALE)) {
      mRewardScale = Double.parseDouble(parameters.get(SUPERSONIC_REWARD_SCALE));
    }
    mAppId = Utils.getStringResource(sActivity.getApplicationContext(), GAME_ID);
    // With random_id set, each init makes a new UUID, so the SDK sees a new user every time;
    // otherwise the id joins the Android id and the serial with an underscore.
    if (mRandomId) {
      mUserId = UUID.randomUUID().toString();
    } else {
      mUserId = Utils.getAndroidId(sActivity.getApplicationContext()) + "_" + Utils.getSerial();
    }
    if (parameters.containsKey(SUPERSONIC_CHECK_INTEGRATION)) {
      Log.e(TAG, "Found integration checker");
      if (Boolean.parseBoolean(parameters.get(SUPERSONIC_CHECK_INTEGRATION))) {
        Log.e(TAG, "Check supersonic integration");
        IntegrationHelper.validateIntegration(sActivity);
      }
    }
    mSupersonic.setOfferwallListener(new OfferwallListener());
    mSupersonic.setRewardedVideoListener(new RewardedVideoListener());
    initOfferwall();
    initRewardedVideo();
    SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
  }

  @Override
  public void openCatalog(Map<String, String> parameters) {
    if (parameters == null) {
      Log.e(TAG, "openCatalog params is null");
      return;
    }
    mLastItemId = parameters.get(ITEM_ID);
    // Only the exact value "true" shows a video for the given placement; anything else opens the
    // offerwall.
    boolean isRewarded = "true".equals(parameters.get("rewarded_video"));
    if (isRewarded) {
      mSupersonic.showRewardedVideo(parameters.get("placement"));
    } else {
      mSupersonic.showOfferwall();
    }
  }

  @Override
  public boolean isAvailable(Map<String, String> parameters) {
    if (parameters == null) {
      Log.e(TAG, "isAvailable parameters are empty");
      return false;
    }
    boolean isRewarded = "true".equals(parameters.get("rewarded_video"));
    // Only the video path checks the network before waiting for init.
    if (!isNetworkAvailable() && isRewarded) {
      return false;
    }
    // Unless the requested kind is already inited, blocks the caller until an init callback fires.
    return isRewarded ? syncInitRewardedVideo() && mSupersonic.isRewardedVideoAvailable() :
               syncInitOfferwall() && mSupersonic.isOfferwallAvailable();
  }

  @Override
  public void onResume() {
    mSupersonic.onResume(sActivity);
  }

  @Override
  public void onPause() {
    mSupersonic.onPause(sActivity);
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
  protected void offerInstalled(String itemId, double quantity) {
    // Every credit passes through here, so the scale is applied once whichever path the credit
    // came by.
    super.offerInstalled(itemId, quantity * mRewardScale);
  }

  void onOfferInstalled(double delta) {
    onOfferInstalled(mLastItemId, delta);
  }

  void onOfferInstalled(String itemId, double value) {
    offerInstalled(itemId, value);
  }

  void onOfferwallInited() {
    Log.i(TAG, "Offerwall inited");
    // Asks for credits right after init, so rewards earned earlier are delivered through
    // onOfferwallAdCredited.
    mSupersonic.getOfferwallCredits();
    mOfferwallInited.set(true);
    synchronized (mSyncInitMonitor) {
      mSyncInitMonitor.notifyAll();
    }
  }

  void onRewardedVideoInited() {
    Log.i(TAG, "Rewarded videos inited");
    mRewardedVideoInited.set(true);
    synchronized (mSyncInitMonitor) {
      mSyncInitMonitor.notifyAll();
    }
  }

  void onOfferwallInitFailed() {
    Log.i(TAG, "Offerwall init failed");
    // Sets the flag to false and notifies, so a thread waiting in syncInitOfferwall wakes and
    // returns false.
    mOfferwallInited.set(false);
    synchronized (mSyncInitMonitor) {
      mSyncInitMonitor.notifyAll();
    }
  }

  void onRewardedVideoInitFailed() {
    Log.i(TAG, "Rewarded videos init failed");
    mRewardedVideoInited.set(false);
    synchronized (mSyncInitMonitor) {
      mSyncInitMonitor.notifyAll();
    }
  }

  private void initOfferwall() {
    Log.i(TAG, "Trying init offerwall");
    mSupersonic.initOfferwall(sActivity, mAppId, mUserId);
  }

  private void initRewardedVideo() {
    Log.i(TAG, "Trying init rewarded video");
    mSupersonic.initRewardedVideo(sActivity, mAppId, mUserId);
  }

  private boolean syncInitOfferwall() {
    Log.i(TAG, "Trying init offerwall synchronously");
    if (mOfferwallInited.get()) {
      return true;
    }
    // The helper thread waits on the monitor and the caller joins it, so this blocks until any
    // init callback fires. The init starts while the monitor is held, so a callback from another
    // thread cannot notify before wait is reached, and one made during the init call has already
    // set the flag.
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        synchronized (mSyncInitMonitor) {
          initOfferwall();
          try {
            if (!mOfferwallInited.get()) {
              mSyncInitMonitor.wait();
            }
          } catch (InterruptedException ex) {
            ex.printStackTrace();
          }
        }
      }
    });
    thread.start();
    try {
      thread.join();
    } catch (InterruptedException ex) {
      ex.printStackTrace();
    }
    // Reports the flag as it stands after the helper thread ends.
    return mOfferwallInited.get();
  }

  private boolean syncInitRewardedVideo() {
    Log.i(TAG, "Trying init rewarded video synchronously");
    if (mRewardedVideoInited.get()) {
      return true;
    }
    // Same pattern as syncInitOfferwall; because the monitor is shared, an offerwall callback also
    // wakes this waiter, which then returns whatever the video flag holds.
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        synchronized (mSyncInitMonitor) {
          initRewardedVideo();
          try {
            if (!mRewardedVideoInited.get()) {
              mSyncInitMonitor.wait();
            }
          } catch (InterruptedException ex) {
            ex.printStackTrace();
          }
        }
      }
    });
    thread.start();
    try {
      thread.join();
    } catch (InterruptedException ex) {
      ex.printStackTrace();
    }
    return mRewardedVideoInited.get();
  }

  /**
   * Only logs; a failed show changes no state.
   */
  void onRewardedVideoShowFail() {
    Log.i(TAG, "Rewarded video show failed");
  }
}
