/*
 * An immutable value holding a purchase's SKU id, its outcome, and the price and currency code,
 * both kept as strings. The constructor sets every field, and the getters and toString only read
 * them, so one instance can safely be passed to several listeners.
 */
package com.telvinix.message;

/**
 * What a completed purchase operation reports to the purchase listeners.
 */
public class PurchaseMessage {

    private final String mId;
    private final boolean mSuccessful;
    private final String mPrice;
    private final String mCurrencyCode;

    public PurchaseMessage(String id, boolean successful, String price, String currencyCode) {
        mId = id;
        mSuccessful = successful;
        mPrice = price;
        mCurrencyCode = currencyCode;
    }

    public String getId() {
        return mId;
    }

    public boolean isSuccessful() {
        return mSuccessful;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    @Override
    public String toString() {
        // Produces, for example, "PurchaseMessage{id=gold, successful=true, price=0.99,
        // currency=EUR}"; null fields print as "null".
        return "PurchaseMessage{id=" + mId + ", successful=" + mSuccessful + ", price=" + mPrice
                + ", currency=" + mCurrencyCode + "}";
    }
}
