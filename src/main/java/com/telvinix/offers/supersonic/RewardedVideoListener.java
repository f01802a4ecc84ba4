/*
 * Receives the Supersonic SDK's rewarded-video callbacks and forwards each one, without keeping
 * any state, to SupersonicOffers.instance. That instance must therefore exist before the SDK calls
 * any of these methods. The error argument of each failure callback is not passed on.
 */
package com.telvinix.offers.supersonic;

import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;

/**
 * Forwards Supersonic rewarded video events to the SupersonicOffers singleton.
 */
class RewardedVideoListener implements com.supersonic.mediationsdk.sdk.RewardedVideoListener {
  @Override
  public void onRewardedVideoInitSuccess() {
    SupersonicOffers.instance.onRewardedVideoInited();
  }

  @Override
  public void onRewardedVideoInitFail(SupersonicError supersonicError) {
    SupersonicOffers.instance.onRewardedVideoInitFailed();
  }

  @Override
  public void onRewardedVideoShowFail(SupersonicError supersonicError) {
    SupersonicOffers.instance.onRewardedVideoShowFail();
  }

  @Override
  public void onRewardedVideoAdRewarded(Placement placement) {
    // The placement's reward name and reward amount are passed on as the offer id and the count.
    SupersonicOffers.instance.onOfferInstalled(placement.getRewardName(), placement.getRewardAmount());
  }
}
