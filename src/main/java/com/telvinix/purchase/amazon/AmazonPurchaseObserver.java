/*
 * Receives Amazon SDK callbacks and keeps purchase state in two places. A shared-preferences file
 * stores an owned flag per SKU and the last update offset; static maps link request IDs to SKUs
 * and SKUs to state codes (0 pending, 1 succeeded, 2 failed). Each response is handled in an
 * AsyncTask background job: purchase responses set flags and codes and report success or failure
 * to AmazonPurchase.instance, while update responses clear revoked SKUs, mark entitled receipts,
 * save the offset and request the next page while more remain. The maps are static, so every
 * observer instance shares them.
 */
package com.telvinix.purchase.amazon;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.telvinix.WaitActivity;

import java.util.HashMap;
import java.util.Map;

public class AmazonPurchaseObserver extends BasePurchasingObserver {

  private static final String PURCHASINGSTATES = "PurchasingStates";
  private static final String OFFSET = "offset";
  /**
   * Keyed by request ID; ALREADY_ENTITLED, FAILED and INVALID_SKU responses are resolved to a SKU
   * only through this map.
   */
  private static Map<String, String> requestIDs = new HashMap<String, String>();
  /**
   * Holds 0 while a request is pending, 1 after success and 2 after failure.
   */
  private static Map<String, Integer> purchasingStates = new HashMap<String, Integer>();
  private Activity activity;

  public AmazonPurchaseObserver(Activity activity) {
    super(activity);
    this.activity = activity;
  }

  public Boolean isPurchased(String itemId) {
    SharedPreferences settings = activity.getSharedPreferences(PURCHASINGSTATES, 0);
    // A SKU never written to the file reads as not purchased.
    Boolean itemIsPurchased = settings.getBoolean(itemId, false);
    return itemIsPurchased;
  }

  public int getPurchaseState(String purchaseId) {
    return purchasingStates.get(purchaseId);
  }

  public void clearPurchase(String purchaseId) {
    SharedPreferences settings = activity.getSharedPreferences(PURCHASINGSTATES, 0);
    SharedPreferences.Editor editor = settings.edit();
    // Writes false instead of removing the key; isPurchased treats both the same.
    editor.putBoolean(purchaseId, false);
    editor.commit();
  }

  public void storeRequestID(String purchaseId, String requestId) {
    requestIDs.put(requestId, purchaseId);
    purchasingStates.remove(purchaseId);
    // Starting a request resets the SKU's state to 0, dropping any earlier result.
    purchasingStates.put(purchaseId, 0);
  }

  @Override
  public void onSdkAvailable(boolean isSandboxMode) {
  }

  @Override
  public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
    // The wait screen closes before the response is processed, whatever the outcome.
    WaitActivity.close();
    // Preference writes and the success or failure callbacks then run off the callback thread.
    new PurchaseAsyncTask().execute(purchaseResponse);
  }

  @Override
  public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
    new PurchaseUpdatesAsyncTask().execute(purchaseUpdatesResponse);
  }

  private void printReceipt(Receipt receipt) {
  }

  private class PurchaseUpdatesAsyncTask extends AsyncTask<PurchaseUpdatesResponse, Void, Boolean> {

    @Override
    protected Boolean doInBackground(PurchaseUpdatesResponse... responseList) {
      boolean result = false;
      PurchaseUpdatesResponse purchaseUpdatesResponse = responseList[0];
      final SharedPreferences settings = activity.getSharedPreferences(PURCHASINGSTATES, 0);
      final SharedPreferences.Editor editor = settings.edit();
      // Revoked SKUs are cleared first, so a SKU that also has an entitled receipt in the same
      // response ends up true.
      for (String sku : purchaseUpdatesResponse.getRevokedSkus()) {
        editor.putBoolean(sku, false);
        editor.commit();
      }
      switch (purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus()) {
        case SUCCESSFUL:
          for (Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
            final String item = receipt.getSku();
            switch (receipt.getItemType()) {
              // Only entitled receipts are recorded; other item types are skipped without touching
              // the file.
              case ENTITLED:
                editor.putBoolean(item, true);
                editor.commit();
                // Called for every entitled receipt in the page, including items already known
                // before.
                AmazonPurchase.instance.onSuccessfull(item);
                break;
              default:
                break;
            }
            printReceipt(receipt);
          }
          final Offset newOffset = purchaseUpdatesResponse.getOffset();
          // Saving the offset lets the next init request only updates newer than this page.
          editor.putString(OFFSET, newOffset.toString());
          editor.commit();
          if (purchaseUpdatesResponse.isMore()) {
            // The next page arrives through onPurchaseUpdatesResponse again, repeating this task
            // until isMore is false.
            PurchasingManager.initiatePurchaseUpdatesRequest(newOffset);
          }
          result = true;
          break;
        case FAILED:
          // A failed update keeps the old offset, but revoked SKUs were already committed above.
          break;
      }
      return result;
    }

    @Override
    protected void onPostExecute(Boolean success) {
      super.onPostExecute(success);
      if (success) {
      }
    }
  }

  private class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Boolean> {

    @Override
    protected Boolean doInBackground(PurchaseResponse... responseList) {
      boolean result = false;
      PurchaseResponse purchaseResponse = responseList[0];
      final SharedPreferences settings = activity.getSharedPreferences(PURCHASINGSTATES, 0);
      final SharedPreferences.Editor editor = settings.edit();
      switch (purchaseResponse.getPurchaseRequestStatus()) {
        case SUCCESSFUL:
          final Receipt receipt = purchaseResponse.getReceipt();
          // Only a successful response supplies a receipt, so here the SKU comes from it rather
          // than from requestIDs.
          final String purchaseId = receipt.getSku();
          editor.putBoolean(purchaseId, true);
          editor.commit();
          purchasingStates.remove(purchaseId);
          purchasingStates.put(purchaseId, 1);
          printReceipt(receipt);
          requestIDs.remove(purchaseResponse.getRequestId());
          AmazonPurchase.instance.onSuccessfull(purchaseId);
          result = true;
          break;
        case ALREADY_ENTITLED:
          // Depends on storeRequestID having run for this request; the flag and success callback
          // then follow as in the successful case.
          final String alreadyEntitledPurchaseId = requestIDs.get(purchaseResponse.getRequestId());
          editor.putBoolean(alreadyEntitledPurchaseId, true);
          editor.commit();
          purchasingStates.remove(alreadyEntitledPurchaseId);
          purchasingStates.put(alreadyEntitledPurchaseId, 1);
          requestIDs.remove(purchaseResponse.getRequestId());
          AmazonPurchase.instance.onSuccessfull(alreadyEntitledPurchaseId);
          result = true;
          break;
        case FAILED:
          final String failedPurchaseId = requestIDs.get(purchaseResponse.getRequestId());
          purchasingStates.remove(failedPurchaseId);
          purchasingStates.put(failedPurchaseId, 2);
          // Failures leave the owned flag unchanged and report -1 as the request code; INVALID_SKU
          // is handled the same way.
          AmazonPurchase.instance.onFail(failedPurchaseId, -1);
          break;
        case INVALID_SKU:
          final String invalidPurchaseId = requestIDs.get(purchaseResponse.getRequestId());
          purchasingStates.remove(invalidPurchaseId);
          purchasingStates.put(invalidPurchaseId, 2);
          AmazonPurchase.instance.onFail(invalidPurchaseId, -1);
          break;
      }
      return result;
    }
  }
}
