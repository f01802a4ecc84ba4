/*
 * Passes Supersonic offerwall events to the SupersonicOffers instance: init success and failure
 * wake threads waiting on init, and credits are booked; credit-fetch failure, open, show failure
 * and close are ignored.
 */
package com.telvinix.offers.supersonic;

import com.supersonic.mediationsdk.logger.SupersonicError;

class OfferwallListener implements com.supersonic.mediationsdk.sdk.OfferwallListener {
  @Override
  public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
    // Credits are booked only when totalCreditsFlag is false; the method returns true in both
    // cases.
    if (totalCreditsFlag == false) {
      SupersonicOffers.instance.onOfferInstalled(credits);
    }
    return true;
  }

  @Override
  public void onGetOfferwallCreditsFail(SupersonicError supersonicError) {

  }

  @Override
  public void onOfferwallInitSuccess() {
    SupersonicOffers.instance.onOfferwallInited();
  }

  @Override
  public void onOfferwallInitFail(SupersonicError supersonicError) {
    SupersonicOffers.instance.onOfferwallInitFailed();
  }

  @Override
  public void onOfferwallOpened() {

  }

  @Override
  public void onOfferwallShowFail(SupersonicError supersonicError) {

  }

  @Override
  public void onOfferwallClosed() {

  }
}
