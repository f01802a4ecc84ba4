/*
 * Keeps three pieces of state that every call relies on. mSetupDone is true only after the bound
 * service said billing is supported; the async flag allows one operation at a time; and the stored
 * request code and listener link a started purchase to its later activity result. startSetup must
 * finish successfully before query, consume or purchase can be used. Every completion path,
 * including each failure, clears the async flag, so the next operation can start; dispose unbinds
 * and resets setup and the pending purchase.
 */
package com.telvinix.purchase.nokia;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.nokia.payment.iap.aidl.INokiaIAPService;
import com.telvinix.diag.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * In-app billing through the Nokia Store's billing service: binds to it (setup), queries the
 * owned purchases and the products' details (inventory), buys through the store's payment screen
 * (its answer comes back as an activity result) and consumes. One asynchronous operation runs at
 * a time; starting a query or consume meanwhile throws IllegalStateException, and a purchase then
 * fails at once through its listener.
 */
public class NokiaIabHelper
{
  /**
   * Zero means success; the negative codes are made by this helper itself, while positive codes
   * come from the service.
   */
  public static final int BILLING_RESPONSE_RESULT_OK = 0;
  public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
  public static final int IABHELPER_BAD_RESPONSE = -1002;
  public static final int IABHELPER_USER_CANCELLED = -1005;
  public static final int IABHELPER_SERVICE_UNAVAILABLE = -1009;

  /**
   * Sent with every service call as the billing API version.
   */
  private static final int API_VERSION = 3;
  private static final String ITEM_TYPE_INAPP = "inapp";
  private static final String SERVICE_ACTION = "com.nokia.payment.iapenabler.InAppBillingService.BIND";
  private static final String SERVICE_PACKAGE = "com.nokia.payment.iapenabler";
  private static final String RESPONSE_CODE = "RESPONSE_CODE";
  private static final String TAG = "TelvinixNokiaIabHelper";

  /**
   * Package-private and written only when the service connects or in dispose.
   */
  boolean mSetupDone = false;
  /**
   * While this is true, a query or consume throws and a purchase fails at once.
   */
  boolean mAsyncInProgress = false;
  private boolean mDebugLog = false;
  /**
   * Holds the running operation's name for the busy exception and the debug log; empty when idle.
   */
  private String mAsyncOperation = "";
  private final Context mContext;
  private INokiaIAPService mService;
  private ServiceConnection mServiceConn;
  /**
   * The request code of the purchase now showing its payment screen, matched in
   * handleActivityResult.
   */
  private int mRequestCode;
  /**
   * Non-null only between a successful launch and its result, or until dispose.
   */
  private OnIabPurchaseFinishedListener mPurchaseListener;

  public interface OnIabSetupFinishedListener
  {
    void onIabSetupFinished(IabResult result);
  }

  public interface QueryInventoryFinishedListener
  {
    void onQueryInventoryFinished(IabResult result, Inventory inv);
  }

  public interface OnIabPurchaseFinishedListener
  {
    void onIabPurchaseFinished(IabResult result, Purchase info);
  }

  public interface OnConsumeFinishedListener
  {
    void onConsumeFinished(Purchase purchase, IabResult result);
  }

  public NokiaIabHelper(Context context)
  {
    // Binding through the application context ties the service connection to the process rather
    // than to one activity.
    mContext = context.getApplicationContext();
  }

  public void enableDebugLogging(boolean enable)
  {
    mDebugLog = enable;
  }

  /**
   * Binds to the billing service; the listener hears whether in-app billing can be used.
   */
  public void startSetup(final OnIabSetupFinishedListener listener)
  {
    logDebug("Starting in-app billing setup.");
    mServiceConn = new ServiceConnection()
    {
      public void onServiceDisconnected(ComponentName name)
      {
        mService = null;
      }

      public void onServiceConnected(ComponentName name, IBinder service)
      {
        // asInterface returns null for a null binder, which is reported as service unavailable.
        mService = INokiaIAPService.Stub.asInterface(service);
        IabResult result;
        if (mService == null)
        {
          result = new IabResult(IABHELPER_SERVICE_UNAVAILABLE, "Billing service unavailable on device.");
        }
        else
        {
          try
          {
            int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
            // For example, a response of 0 sets mSetupDone and reports success, while any other
            // code leaves it false and the listener gets that code, so isFailure is true.
            mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
            result = new IabResult(response, mSetupDone ? "Setup successful." : "Billing not supported.");
          }
          catch (RemoteException e)
          {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
          }
        }
        // The listener is called on the main thread, where service connections are delivered.
        listener.onIabSetupFinished(result);
      }
    };

    Intent serviceIntent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
    // bindService returns false when no service matches the intent; the connection is dropped so
    // that dispose does not unbind it.
    if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE))
    {
      mServiceConn = null;
      listener.onIabSetupFinished(new IabResult(IABHELPER_SERVICE_UNAVAILABLE, "Billing service unavailable on device."));
    }
  }

  public void dispose()
  {
    logDebug("Disposing.");
    if (mServiceConn != null)
    {
      // Unbinds only if a binding was actually requested.
      mContext.unbindService(mServiceConn);
      mServiceConn = null;
    }
    mService = null;
    mSetupDone = false;
    // With the listener cleared, a payment result arriving after dispose is ignored and
    // handleActivityResult returns false.
    mPurchaseListener = null;
  }

  /**
   * Opens the store's payment screen for the SKU; its answer reaches handleActivityResult, which
   * tells the listener. A purchase that cannot start is told to the listener at once.
   */
  public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
  {
    // Unlike query and consume, a purchase that cannot start does not throw; it reports
    // SERVICE_UNAVAILABLE (-1009) with a null purchase.
    if (!mSetupDone || mAsyncInProgress)
    {
      listener.onIabPurchaseFinished(new IabResult(IABHELPER_SERVICE_UNAVAILABLE, "Billing not ready to buy " + sku + "."), null);
      return;
    }
    // The busy flag stays set while the payment screen is open and is cleared only in
    // handleActivityResult or on an early failure below.
    flagStartAsync("launchPurchaseFlow");
    try
    {
      // The last argument is an empty developer payload.
      Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
      int response = buyIntentBundle.getInt(RESPONSE_CODE);
      if (response != BILLING_RESPONSE_RESULT_OK)
      {
        // Every early exit clears the busy flag before calling the listener; otherwise every later
        // operation would throw.
        flagEndAsync();
        listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku + "."), null);
        return;
      }
      PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
      // Stored before the screen starts so the activity result can be matched to this purchase.
      mRequestCode = requestCode;
      mPurchaseListener = listener;
      activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
    }
    catch (RemoteException e)
    {
      flagEndAsync();
      listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow."), null);
    }
    catch (IntentSender.SendIntentException e)
    {
      flagEndAsync();
      listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Failed to send intent."), null);
    }
  }

  /**
   * Takes the payment screen's answer; returns false for another request's result.
   */
  public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Both conditions must hold, so a second result with the same code after delivery, or a result
    // after dispose, is not taken.
    if (requestCode != mRequestCode || mPurchaseListener == null)
    {
      return false;
    }
    OnIabPurchaseFinishedListener listener = mPurchaseListener;
    // The pending state and the busy flag are cleared before the listener is called, so the
    // listener may start the next operation at once.
    mPurchaseListener = null;
    flagEndAsync();

    // No data gives BAD_RESPONSE (-1002); data without a RESPONSE_CODE extra counts as OK.
    int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
    String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
    // Success needs all three: RESULT_OK, response 0, and purchase data to parse.
    if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK && purchaseData != null)
    {
      try
      {
        listener.onIabPurchaseFinished(new IabResult(response, "Success"), new Purchase(purchaseData));
      }
      catch (JSONException e)
      {
        listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
      }
    }
    else if (resultCode == Activity.RESULT_CANCELED)
    {
      // A cancel is reported as USER_CANCELLED (-1005) whatever response code the data held.
      listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
    }
    else
    {
      // For example, RESULT_OK with response 7 reports 7, while RESULT_OK with response 0 but no
      // purchase data reports BAD_RESPONSE (-1002), because 0 would read as success.
      listener.onIabPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response, "Problem purchasing item."), null);
    }
    return true;
  }

  public void queryInventoryAsync(QueryInventoryFinishedListener listener)
  {
    // Asks for the details of the owned SKUs only.
    queryInventoryAsync(true, null, listener);
  }

  /**
   * Finds the owned purchases and, with querySkuDetails, the details of the owned SKUs and of
   * moreSkus.
   */
  public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener)
  {
    // The setup check throws before the busy flag is set, so a failed call leaves no operation
    // marked as running.
    checkSetupDone("queryInventory");
    flagStartAsync("refresh inventory");
    // Filled on the background thread and handed to the listener on the main thread after the task
    // ends.
    final Inventory inventory = new Inventory();
    new AsyncTask<Void, Void, IabResult>()
    {
      protected IabResult doInBackground(Void... params)
      {
        try
        {
          int response = queryPurchases(inventory);
          // Details are fetched only after the purchases query succeeded and only when asked for.
          if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails)
          {
            response = querySkuDetails(inventory, moreSkus);
          }
          return new IabResult(response, "Inventory refresh " + (response == BILLING_RESPONSE_RESULT_OK ? "successful." : "failed."));
        }
        catch (RemoteException e)
        {
          return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        }
        catch (JSONException e)
        {
          return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
      }

      protected void onPostExecute(IabResult result)
      {
        // Runs on the main thread; the flag is cleared before the listener, so the listener can
        // start a new operation.
        flagEndAsync();
        // On failure the listener gets a null inventory, even if part of it had been filled.
        listener.onQueryInventoryFinished(result, result.isSuccess() ? inventory : null);
      }
    }.execute();
  }

  public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
  {
    checkSetupDone("consume");
    flagStartAsync("consume");
    new AsyncTask<Void, Void, IabResult>()
    {
      protected IabResult doInBackground(Void... params)
      {
        try
        {
          // The purchase is identified to the service by its token; the SKU appears only in the
          // message.
          int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
          return new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Consumed " : "Error consuming ") + purchase.getSku());
        }
        catch (RemoteException e)
        {
          return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku());
        }
      }

      protected void onPostExecute(IabResult result)
      {
        flagEndAsync();
        listener.onConsumeFinished(purchase, result);
      }
    }.execute();
  }

  private int queryPurchases(Inventory inventory) throws RemoteException, JSONException
  {
    Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
    int response = owned.getInt(RESPONSE_CODE);
    // On a non-OK response nothing is added and the code is returned for the caller to report.
    if (response == BILLING_RESPONSE_RESULT_OK)
    {
      for (String purchaseData : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST"))
      {
        inventory.addPurchase(new Purchase(purchaseData));
      }
    }
    return response;
  }

  private int querySkuDetails(Inventory inventory, List<String> moreSkus) throws RemoteException, JSONException
  {
    // The SKU list begins with the owned SKUs, and moreSkus are added without duplicates: owned
    // [a] with moreSkus [a, b] gives [a, b].
    ArrayList<String> skuList = new ArrayList<String>(inventory.getAllOwnedSkus());
    if (moreSkus != null)
    {
      for (String sku : moreSkus)
      {
        if (!skuList.contains(sku))
        {
          skuList.add(sku);
        }
      }
    }
    // With nothing to ask about, this returns OK without calling the service.
    if (skuList.isEmpty())
    {
      return BILLING_RESPONSE_RESULT_OK;
    }
    Bundle query = new Bundle();
    // The service reads the SKUs under the ITEM_ID_LIST key of the query bundle.
    query.putStringArrayList("ITEM_ID_LIST", skuList);
    Bundle details = mService.getProductDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
    int response = details.getInt(RESPONSE_CODE);
    if (response == BILLING_RESPONSE_RESULT_OK)
    {
      for (String json : details.getStringArrayList("DETAILS_LIST"))
      {
        inventory.addSkuDetails(new SkuDetails(json));
      }
    }
    return response;
  }

  private void checkSetupDone(String operation)
  {
    if (!mSetupDone)
    {
      throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }
  }

  private void flagStartAsync(String operation)
  {
    // A second operation throws, naming both the new operation and the one already running.
    if (mAsyncInProgress)
    {
      throw new IllegalStateException("Can't start async operation (" + operation + ") because another async operation (" + mAsyncOperation + ") is in progress.");
    }
    mAsyncOperation = operation;
    mAsyncInProgress = true;
    logDebug("Starting async operation: " + operation);
  }

  private void flagEndAsync()
  {
    // Logged before the name is cleared, so the message names the operation that ended.
    logDebug("Ending async operation: " + mAsyncOperation);
    mAsyncOperation = "";
    mAsyncInProgress = false;
  }

  private void logDebug(String message)
  {
    // Debug messages are written only after enableDebugLogging(true).
    if (mDebugLog)
    {
      Log.d(TAG, message);
    }
  }
}
