// Stand-in for the Naver App Store in-app purchase SDK, written from the project's calls.
package com.naver.android.appstore.iap;

public class InvalidProduct {

    private final String productCode;

    InvalidProduct(String productCode) {
        this.productCode = productCode;
    }

    public String getProductCode() {
        return productCode;
    }

    public int getErrorCode() {
        return 404;
    }

    public String getErrorMessage() {
        return "No such product: " + productCode;
    }
}
