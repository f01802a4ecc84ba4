package com.telvinix.purchase.nokia;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details, from the billing service's JSON: the price as shown, its amount in
 * micros and its currency.
 */
public class SkuDetails
{
  private final String mSku;

  private final String mPrice;

  private final String mPriceAmount;

  private final String mPriceCurrencyCode;

  public SkuDetails(String json) throws JSONException
  {
    JSONObject object = new JSONObject(json);
    // Only productId is required; the price fields use optString, so a missing one becomes an
    // empty string instead of throwing.
    mSku = object.getString("productId");
    mPrice = object.optString("price");
    mPriceAmount = object.optString("priceAmount");
    mPriceCurrencyCode = object.optString("priceCurrencyCode");
  }

  public String getSku()
  {
    return mSku;
  }

  public String getPrice()
  {
    return mPrice;
  }

  public String getPriceAmount()
  {
    return mPriceAmount;
  }

  public String getPriceCurrencyCode()
  {
    return mPriceCurrencyCode;
  }
}
