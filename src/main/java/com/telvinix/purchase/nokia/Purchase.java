/*
 * Parses the JSON once in the constructor, keeping the raw text for toString plus the productId
 * and purchaseToken strings; if either key is absent or the text is not a JSON object, the
 * constructor throws JSONException.
 */
package com.telvinix.purchase.nokia;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase the billing service reports, from its JSON.
 */
public class Purchase
{
  private final String mOriginalJson;

  private final String mSku;

  private final String mToken;

  public Purchase(String json) throws JSONException
  {
    JSONObject object = new JSONObject(json);
    mOriginalJson = json;
    mSku = object.getString("productId");
    mToken = object.getString("purchaseToken");
  }

  public String getSku()
  {
    return mSku;
  }

  public String getToken()
  {
    return mToken;
  }

  public String toString()
  {
    return "PurchaseInfo:" + mOriginalJson;
  }
}
