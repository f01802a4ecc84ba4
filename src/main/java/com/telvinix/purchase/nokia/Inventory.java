/*
 * Holds the two maps an inventory query fills: product details and owned purchases, each keyed by
 * SKU. The helper adds entries while it runs the query; afterwards callers read the maps through
 * hasPurchase and the list getters.
 */
package com.telvinix.purchase.nokia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What an inventory query found: the purchases owned and the details of the products asked for.
 */
public class Inventory
{
  /**
   * Keyed by SKU, so a second entry for the same SKU replaces the first.
   */
  Map<String, SkuDetails> mSkuMap      = new HashMap<String, SkuDetails>();

  Map<String, Purchase>   mPurchaseMap = new HashMap<String, Purchase>();

  public boolean hasPurchase(String sku)
  {
    return mPurchaseMap.containsKey(sku);
  }

  public List<SkuDetails> getAllSkus()
  {
    // Returns a new list, so changing it does not change the inventory; the order is the hash
    // map's order.
    return new ArrayList<SkuDetails>(mSkuMap.values());
  }

  List<String> getAllOwnedSkus()
  {
    return new ArrayList<String>(mPurchaseMap.keySet());
  }

  void addSkuDetails(SkuDetails details)
  {
    mSkuMap.put(details.getSku(), details);
  }

  void addPurchase(Purchase purchase)
  {
    mPurchaseMap.put(purchase.getSku(), purchase);
  }
}
