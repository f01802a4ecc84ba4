/*
 * Singleton that links the purchase manager to Amazon's in-app purchasing SDK. init creates an
 * AmazonPurchaseObserver, registers it with PurchasingManager and requests purchase updates from
 * the saved offset. Purchases show WaitActivity, start an SDK request and record its request ID
 * with the observer so later responses can be mapped back to the item. isPurchased and consume
 * read and reset the observer's stored flag; purchasingObserver is set only in init, so init must
 * run before them.
 */
package com.telvinix.purchase.amazon;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.telvinix.WaitActivity;
import com.telvinix.purchase.manager.AndroidPurchase;

import java.util.Map;

public final class AmazonPurchase extends AndroidPurchase {

  private static final String PURCHASINGSTATES = "PurchasingStates";
  private static final String OFFSET = "offset";
  public static final AmazonPurchase instance = new AmazonPurchase();
  private static AmazonPurchaseObserver purchasingObserver;

  private AmazonPurchase() {
  }

  public void unlock(Map<String, String> params) {
    // A null map is ignored; a map without "purchaseId" still starts a request, with a null id.
    if (params != null) {
      String purchaseId = params.get("purchaseId");
      startPurchase(purchaseId);
    }
  }

  public void purchaseCurrency(Map<String, String> params) {
    // Currency goes through the same purchase path as unlocking an item.
    unlock(params);
  }

  public boolean isPurchased(String itemId) {
    return purchasingObserver.isPurchased(itemId);
  }

  public void consume(String itemId) {
    // Consuming only sets the stored flag back to false, so isPurchased returns false afterwards.
    clearPurchase(itemId);
  }

  public void init(Map<String, String> params) {
    initManager(sActivity);
    updatePurchase();
  }

  public void onCreate(Bundle savedInstanceState) {
  }

  public void onResume() {
  }

  public void onPause() {
  }

  public void onStart() {
  }

  public void onStop() {
  }

  public void onDestroy() {
  }

  public void onRestart() {
  }

  public void handleActivityResult(int requestCode, int resultCode, Intent data) {
  }

  public void onSuccessfull(String itemId) {
    // Called by the observer's background tasks; forwards to the base class with a null extra
    // argument.
    super.onSuccessfull(itemId, null);
  }

  public void onFail(String itemId, int requestCode) {
    super.onFail(itemId, requestCode, null);
  }

  private static void initManager(Activity activity) {
    purchasingObserver = new AmazonPurchaseObserver(activity);
    PurchasingManager.registerObserver(purchasingObserver);
  }

  private void startPurchase(String purchaseId) {
    Intent intent = new Intent(sActivity, WaitActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // The wait screen is shown before the request; the observer closes it when the purchase
    // response arrives.
    sActivity.startActivity(intent);
    String requestID = PurchasingManager.initiatePurchaseRequest(purchaseId);
    // The request ID exists only once initiatePurchaseRequest returns, so the mapping is stored
    // afterwards.
    purchasingObserver.storeRequestID(purchaseId, requestID);
  }

  private void updatePurchase() {
    // Requests purchase updates from the stored offset so we can determine
    // what items the user has purchased.
    final SharedPreferences settings = sActivity.getSharedPreferences(PURCHASINGSTATES, 0);
    // Reads the same preferences file the observer writes; with no saved offset it starts from the
    // beginning, fetching every past purchase.
    final Offset offset = Offset.fromString(settings.getString(OFFSET, Offset.BEGINNING.toString()));
    PurchasingManager.initiatePurchaseUpdatesRequest(offset);
  }

  private static void clearPurchase(String purchaseId) {
    purchasingObserver.clearPurchase(purchaseId);
  }
}
