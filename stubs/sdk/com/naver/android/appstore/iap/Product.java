// Stand-in for the Naver App Store in-app purchase SDK, written from the project's calls.
package com.naver.android.appstore.iap;

public class Product {

    private final String productCode;
    private final String productName;
    private final int productPrice;

    Product(String productCode, String productName, int productPrice) {
        this.productCode = productCode;
        this.productName = productName;
        this.productPrice = productPrice;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProductName() {
        return productName;
    }

    /**
     * Fixed here, like the status below; the store gives each product's own.
     */
    public String getProductType() {
        return "CONSUMABLE";
    }

    /** The price in Korean won. */
    public int getProductPrice() {
        return productPrice;
    }

    public String getProductStatus() {
        return "SALE";
    }
}
