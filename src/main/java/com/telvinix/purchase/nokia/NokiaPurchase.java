/*
 * Adapts a Nokia in-app billing helper to the AndroidPurchase interface through one shared
 * instance. Setup creates the helper and, once it succeeds, queries owned items and marks each
 * owned one as purchased. unlock starts a purchase flow whose listener records the outcome, and
 * consume asks the helper to consume an item, then resets it to available. Each item's state
 * (available, pending or purchased) is stored as an ordinal in a private SharedPreferences file
 * keyed by purchase id. Price lookups are batched through a shared queue and retried on a timer
 * while the helper is busy.
 */
package com.telvinix.purchase.nokia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.telvinix.diag.Log;
import com.telvinix.purchase.manager.AndroidPurchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.regex.Pattern;

public final class NokiaPurchase extends AndroidPurchase
{
  /**
   * The constructor is private, so the static listeners below report back through this one object.
   */
  public static final NokiaPurchase instance  = new NokiaPurchase();
  
  /**
   * Delay in milliseconds before a price query is retried while the helper is busy: 5 * 1000 gives
   * 5000 ms.
   */
  private static final int          REQUEST_WAIT_TIME     = 5 * 1000;

  /**
   * Name of the private SharedPreferences file; each key is a purchase id and each value a
   * PurchaseStates ordinal.
   */
  private static final String       PURCHASING_STATES     = "PurchasingStates";

  /**
   * In debug mode this id replaces the requested id for purchases, state reads and consumes.
   */
  private static final String       TEST_SKU              = "1023608";
  
  private static final String       TAG                   = "TelvinixNokiaPurchaseWrapper";
  
  /**
   * Created in init and disposed and nulled in onDestroy; every billing call expects init to have
   * run first.
   */
  private static NokiaIabHelper     sHelper               = null;
  
  /**
   * Request code passed to launchPurchaseFlow for the purchase activity.
   */
  static final int                  RC_REQUEST            = 12379;                       // (arbitrary) request

  /**
   * Latest Purchase per sku. The inventory query replaces the whole map, and a purchase adds one
   * entry. consume only proceeds when an entry exists.
   */
  private static Map<String, Purchase> sPurchases         = new HashMap<String, Purchase>();
                                                          
  /**
   * Ids waiting for price info, guarded by locking on the queue itself; while it is non-empty a
   * request cycle is running.
   */
  private static Queue<String>      sQueryList            = new LinkedList<String>();

  /**
   * Debug-mode FIFO of the ids callers really asked for. startPurchase appends one, and each
   * success, failure or already-purchased callback polls one to map the test result back.
   */
  private static LinkedList<String> sSkus                 = new LinkedList<String>();

  /**
   * A billing call paired with a retry step: startBillingAsyncOperation runs doTry, and if it
   * throws, runs doCatch on the main thread after a delay.
   */
  private interface BillingAsyncOperation
  {
    void doTry();
    
    void doCatch();
  }

  private static NokiaIabHelper.QueryInventoryFinishedListener sGotInventoryListener  = new NokiaIabHelper.QueryInventoryFinishedListener()
                                                                                      {
                                                                                        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
                                                                                        {
                                                                                          Log.d(TAG, "Query inventory finished.");
                                                                                          if ((result != null) && (inventory != null) && !result.isFailure())
                                                                                          {
                                                                                            Log.d(TAG, "Query inventory was successful.");

                                                                                            // Clearing before putAll drops purchases that the
                                                                                            // new inventory no longer lists.
                                                                                            sPurchases.clear();
                                                                                            sPurchases.putAll(inventory.mPurchaseMap);

                                                                                            Set<String> set = inventory.mSkuMap.keySet();
                                                                                            for (String sku : set)
                                                                                            {
                                                                                              // Only owned skus are marked purchased and reported.
                                                                                              // In debug mode each report also polls one id from
                                                                                              // sSkus.
                                                                                              if (inventory.hasPurchase(sku))
                                                                                              {
                                                                                                instance.purchaseSuccessfull(sku);
                                                                                              }
                                                                                            }

                                                                                            Log.d(TAG, "Initial inventory query finished.");
                                                                                          }
                                                                                          else
                                                                                          {
                                                                                            Log.e(TAG, "Failed to query inventory: " + result);
                                                                                          }
                                                                                        }
                                                                                      };

  private static NokiaIabHelper.OnIabPurchaseFinishedListener sPurchaseFinishedListener     = new NokiaIabHelper.OnIabPurchaseFinishedListener()
                                                                                            {
                                                                                              public void onIabPurchaseFinished(IabResult result, Purchase purchase)
                                                                                              {
                                                                                                Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
                                                                                                // The debug branch is taken before the result is
                                                                                                // checked, so it records the purchase under TEST_SKU
                                                                                                // whatever the result.
                                                                                                if (sIsDebug)
                                                                                                {
                                                                                                  Log.d(TAG, "Purchase successful.");
                                                                                                  String sku = TEST_SKU;
                                                                                                  sPurchases.put(sku, purchase);
                                                                                                  instance.purchaseSuccessfull(sku);
                                                                                                }
                                                                                                else if (result.isFailure())
                                                                                                {
                                                                                                  Log.e(TAG, "Error purchasing: " + result);
                                                                                                  // purchaseFailed resets the stored state to
                                                                                                  // AVAILABLE and reports the failure with reply code
                                                                                                  // -1.
                                                                                                  instance.purchaseFailed("");

                                                                                                  return;
                                                                                                }
                                                                                                else if (result.isSuccess())
                                                                                                {
                                                                                                  Log.d(TAG, "Purchase successful.");

                                                                                                  // The sku comes from the returned purchase, not from
                                                                                                  // the id that was requested.
                                                                                                  String sku = purchase.getSku();
                                                                                                  sPurchases.put(sku, purchase);
                                                                                                  instance.purchaseSuccessfull(sku);

                                                                                                  return;
                                                                                                }
                                                                                              }
                                                                                            };

  private static NokiaIabHelper.OnConsumeFinishedListener  sConsumeFinishedListener        = new NokiaIabHelper.OnConsumeFinishedListener()
                                                                                            {

                                                                                              public void onConsumeFinished(Purchase purchase, IabResult result)
                                                                                              {
                                                                                                Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
                                                                                                // Only a successful consume resets the state. On
                                                                                                // failure the item stays PURCHASED, so a later
                                                                                                // consume call passes its check again.
                                                                                                if (result.isSuccess())
                                                                                                {
                                                                                                  instance.changePurchaseState(purchase.getSku(), PurchaseStates.AVAILABLE.ordinal());
                                                                                                }

                                                                                                Log.d(TAG, "End consumption flow.");
                                                                                              }
                                                                                            };

  private NokiaPurchase()
  {
  }

  public void onCreate(Bundle savedInstanceState)
  {
  }

  public void onResume()
  {
  }

  public void onPause()
  {
  }

  public void onStart()
  {
  }

  public void onStop()
  {
  }

  /**
   * Releases the helper; setup is needed again before any further billing call.
   */
  public void onDestroy()
  {
    if (sHelper != null)
    {
      sHelper.dispose();
    }
    sHelper = null;
  }

  public void onRestart()
  {
  }

  private void init(Activity activity)
  {
    // The activity is stored first because the helper and the state preferences both depend on it.
    sActivity = activity;

    // Create the helper, passing it our context
    sHelper = new NokiaIabHelper(sActivity);

    // enable debug logging (for a production application, you should set this to false).
    sHelper.enableDebugLogging(true);

    // Start setup. This is asynchronous and the specified listener
    // will be called once setup completes.
    sHelper.startSetup(new NokiaIabHelper.OnIabSetupFinishedListener()
    {
      public void onIabSetupFinished(IabResult result)
      {
        Log.d(TAG, "Setup finished.");

        // On a failed setup no inventory query is made.
        if (!result.isSuccess())
        {
          // Oh noes, there was a problem.
          Log.e(TAG, "Problem setting up in-app billing: " + result);

          return;
        }

        // IAB is fully set up. Now, let's get an inventory of stuff we own.
        Log.d(TAG, "Setup successful. Querying inventory.");

        // doTry and doCatch issue the same query, so a query that throws is repeated once after
        // the delay.
        startBillingAsyncOperation(new BillingAsyncOperation()
        {

          @Override
          public void doTry()
          {
            sHelper.queryInventoryAsync(sGotInventoryListener);
          }

          @Override
          public void doCatch()
          {
            sHelper.queryInventoryAsync(sGotInventoryListener);
          }
        });

      }
    });
  }

  /**
   * Hands activity results to the helper; requires init to have created it.
   */
  public void handleActivityResult(int requestCode, int resultCode, Intent data)
  {
    sHelper.handleActivityResult(requestCode, resultCode, data);
  }

  /**
   * The map's contents are ignored; any non-null map runs setup with the already stored activity.
   */
  @Override
  public void init(Map<String, String> params)
  {
    if (params != null)
    {
      init(sActivity);
    }
  }

  @Override
  public void unlock(Map<String, String> params)
  {
    if (params != null)
    {
      // A missing key yields null, which startPurchase passes on as the id.
      String purchaseId = params.get("purchaseId");

      startPurchase(purchaseId);
    }
  }

  @Override
  public void purchaseCurrency(Map<String, String> params)
  {
    // Currency purchases use the same flow as unlocks.
    unlock(params);
  }

  @Override
  public boolean isPurchased(String purchaseId)
  {
    if (sIsDebug)
      purchaseId = TEST_SKU;

    // Ids with no stored state read as AVAILABLE, so only a recorded PURCHASED returns true;
    // PENDING counts as not purchased.
    return readPurchaseState(purchaseId) == PurchaseStates.PURCHASED.ordinal();
  }

  @Override
  public void consume(String purchaseId)
  {
    if (sIsDebug)
      purchaseId = TEST_SKU;

    Purchase purchase = sPurchases.get(purchaseId);

    int purchaseState = readPurchaseState(purchaseId);

    // Requires both a cached Purchase and a stored PURCHASED state; otherwise the call does
    // nothing.
    if (purchase != null && (purchaseState == PurchaseStates.PURCHASED.ordinal()))
    {
      final String usedSku = purchaseId;
      startBillingAsyncOperation(new BillingAsyncOperation()
      {

        @Override
        public void doTry()
        {
          sHelper.consumeAsync(purchase, sConsumeFinishedListener);
        }

        // The retry calls consume again, so the cache and state checks are repeated first.
        @Override
        public void doCatch()
        {
          // Some issues, just try it again

          consume(usedSku);
        }
      });
    }
  }

  private void processResponsePurchaseInfo(IabResult result, Inventory inv)
  {
    // Holds the queue lock while reporting, so no id can be queued or removed until every sku in
    // this response has been reported.
    synchronized (sQueryList)
    {

      Log.d(TAG, "Result: " + result.toString());

      if (inv == null)
      {
        Log.d(TAG, "Inventory is null!");
      }
      else
      {
        for (SkuDetails skuDetails : inv.getAllSkus())
        {
          if (skuDetails != null)
          {
            String id = skuDetails.getSku();

            String price = skuDetails.getPrice();
            // The second group keeps the number and drops the symbols: "US$ 4.99" splits into "US$
            // ", "4.99" and "", and replaceAll("$2") leaves "4.99".
            Pattern pc = Pattern.compile("([^0-9]*)([0-9\\s]+[\\.,]*[0-9\\s]*)(.*)");
            price = pc.matcher(price).replaceAll("$2");

            Double priceAmount = 0.0;
            try
            {
              // The amount is in millionths: "4990000" / 1000000 gives 4.99. If parsing fails, the
              // 0.0 default stays.
              priceAmount = Double.parseDouble(skuDetails.getPriceAmount()) / 1000000;
            }
            catch (Exception ex)
            {
            }
            // The number and currency code are joined with no space, e.g. 4.99 and "USD" give
            // "4.99USD".
            String priceInfo = priceAmount.toString() + skuDetails.getPriceCurrencyCode();

            Map<String, String> purchaseInfo = new HashMap<String, String>();
            purchaseInfo.put("purchaseId", id);
            purchaseInfo.put("price", price);
            purchaseInfo.put("priceAmount", priceInfo);

            // One report per non-null sku found in the inventory.
            responseProductInfo(id, purchaseInfo);
          }
        }
      }
    }
  }

  private void asyncRequestPurchaseInfo()
  {
    // An empty queue ends the request cycle.
    if (sQueryList.size() == 0)
      return;

    // Returns without scheduling anything; the queued ids stay in place.
    if (!sHelper.mSetupDone)
    {
      // Purchase isn't ready
      return;
    }

    // While the helper is busy, a background thread sleeps 5000 ms and then posts another attempt
    // to the main thread, so the main thread is never blocked.
    if (sHelper.mAsyncInProgress)
    {
      Log.d(TAG, "sHelper is busy or broken, wait for a while ");
      new Thread(new Runnable()
      {
        public void run()
        {
          try
          {
            Log.d(TAG, "sHelper is busy, time to try again ");
            Thread.sleep(REQUEST_WAIT_TIME);
            sPostCallback.postToMainThread(new Runnable()
            {
              public void run()
              {
                asyncRequestPurchaseInfo();
              }
            });
          }
          catch (InterruptedException e)
          {
            Log.d(TAG, "Can't repeat async request!");
            e.printStackTrace();
          }
        }
      }).start();

      return;
    }
    else
    {
      Log.d(TAG, "sHelper is free, try to make request");

      // Remember the SKUs for the req.
      final ArrayList<String> skus;
      synchronized (sQueryList)
      {
        // A snapshot taken under the lock. Ids queued during the request are not in it, so they
        // survive the removal below.
        skus = new ArrayList<String>(sQueryList);
      }

      startBillingAsyncOperation(new BillingAsyncOperation()
      {
        @Override
        public void doTry()
        {
          sHelper.queryInventoryAsync(true, skus, new NokiaIabHelper.QueryInventoryFinishedListener()
          {
            public void onQueryInventoryFinished(final IabResult result, final Inventory inv)
            {
              NokiaPurchase.this.processResponsePurchaseInfo(result, inv);

              synchronized (sQueryList)
              {
                for (String sku : skus)
                {
                  // Only the ids sent in this request are removed.
                  sQueryList.remove(sku);
                }
              }

              // Recursing picks up any ids queued meanwhile, and the cycle stops once the queue is
              // empty.
              NokiaPurchase.this.asyncRequestPurchaseInfo();
            }
          });
        }

        // No retry step: if the query throws, nothing is retried.
        @Override
        public void doCatch()
        {
        }
      });
    }
  }

  /**
   * Duplicate ids are ignored, and only the call that finds the queue empty starts a cycle. For
   * example, if A is queued and then B arrives, A's request runs alone; after its response removes
   * A, the recursive call requests B.
   */
  @Override
  public void queryPurchaseInfo(String purchaseId)
  {
    Log.d(TAG, "New purchase info request: " + purchaseId);

    int oldSize = 0;
    synchronized (sQueryList)
    {
      if (sQueryList.contains(purchaseId))
        return;

      oldSize = sQueryList.size();

      sQueryList.add(purchaseId);
    }

    if (oldSize != 0)
      return;

    Log.d(TAG, "Start async request.");

    asyncRequestPurchaseInfo();
  }

  /**
   * Delegates to the superclass with a null extra argument.
   */
  @Override
  public void onSuccessfull(String purchaseId)
  {
    super.onSuccessfull(purchaseId, null);
  }

  @Override
  public void onAlreadyPurchased(String purchaseId)
  {
    String realSku = purchaseId;

    // In debug mode the given id is swapped for the next queued real id, and PURCHASED is stored
    // under that id.
    if (sIsDebug)
    {

      realSku = sSkus.poll();
      Log.d(TAG, "[Debug mode] Real sku is: " + realSku);
    }

    instance.changePurchaseState(realSku, PurchaseStates.PURCHASED.ordinal());

    super.onAlreadyPurchased(realSku);
  }

  /**
   * Delegates to the superclass with a null extra argument.
   */
  @Override
  public void onFail(String purchaseId, int replyCode)
  {
    super.onFail(purchaseId, replyCode, null);
  }

  private void startPurchase(String purchaseId)
  {
    String usedId = purchaseId;

    if (sIsDebug)
    {
      usedId = TEST_SKU;
    }

    // The state is marked PENDING before the flow starts; in debug mode it is stored under
    // TEST_SKU.
    changePurchaseState(usedId, PurchaseStates.PENDING.ordinal());

    if (sIsDebug)
    {
      // The real id is queued so the test-SKU result can be mapped back to it in order.
      sSkus.addLast(purchaseId);
    }

    sHelper.launchPurchaseFlow(sActivity, usedId, RC_REQUEST, sPurchaseFinishedListener);

  }

  /**
   * The stored values are these ordinals (0, 1, 2), so reordering the constants would change the
   * meaning of saved states.
   */
  private enum PurchaseStates
  {
    AVAILABLE, PENDING, PURCHASED;
  }

  private void changePurchaseState(String purchaseId, int purchaseStateOrdinal)
  {
    SharedPreferences settings = sActivity.getSharedPreferences(PURCHASING_STATES, Activity.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putInt(purchaseId, purchaseStateOrdinal);
    // commit writes synchronously, so the next readPurchaseState sees the new value.
    editor.commit();
  }

  private int readPurchaseState(String purchaseId)
  {
    SharedPreferences settings = sActivity.getSharedPreferences(PURCHASING_STATES, Activity.MODE_PRIVATE);
    return settings.getInt(purchaseId, PurchaseStates.AVAILABLE.ordinal());
  }

  /**
   * Stores PURCHASED and reports success. In debug mode it reports the oldest queued real id, and
   * reports nothing if that queue is empty.
   */
  private void purchaseSuccessfull(String purchaseId)
  {
    String usedId = purchaseId;

    if (sIsDebug)
    {
      usedId = TEST_SKU;
    }

    instance.changePurchaseState(usedId, PurchaseStates.PURCHASED.ordinal());

    if (sIsDebug)
    {
      final String realSku = sSkus.poll();
      Log.d(TAG, "[Debug mode] Real sku is: " + realSku);

      if (realSku != null)
      {
        instance.onSuccessfull(realSku);
      }
    }
    else
    {
      instance.onSuccessfull(purchaseId);
    }
  }

  /**
   * Resets the state to AVAILABLE and reports failure with reply code -1. In debug mode it uses
   * the oldest queued real id.
   */
  private void purchaseFailed(String purchaseId)
  {
    String usedId = purchaseId;

    if (sIsDebug)
    {
      usedId = TEST_SKU;
    }

    instance.changePurchaseState(usedId, PurchaseStates.AVAILABLE.ordinal());

    if (sIsDebug)
    {
      String realSku = sSkus.poll();
      instance.onFail(realSku, -1);
    }
    else
    {
      instance.onFail(purchaseId, -1);
    }
  }

  /**
   * Only exceptions thrown synchronously by doTry trigger the retry. A thread sleeps 3000 ms, then
   * doCatch runs on the main thread, and any exception it throws is swallowed, so there is at most
   * one retry per call.
   */
  private void startBillingAsyncOperation(final BillingAsyncOperation billingOperation)
  {
    try
    {
      billingOperation.doTry();
    }
    catch (Exception ex) // Some issues, just try it again
    {
      new Thread(new Runnable()
      {
        public void run()
        {
          try
          {
            Thread.sleep(3000);
          }
          catch (InterruptedException ex)
          {
          }
          
          sPostCallback.postToMainThread(new Runnable()
          {
            public void run()
            {
              try
              {
                billingOperation.doCatch();
              }
              catch (Exception ex)
              {
              }
            }
          });
        }
      }).start();
    }
  }
}
