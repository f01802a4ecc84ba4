// Stand-in for the Naver App Store in-app purchase SDK, written from the project's calls.
package com.naver.android.appstore.iap;

public enum NIAPHelperErrorType {
    NEED_INSTALL_OR_UPDATE_APPSTORE(-1, "The Naver App Store must be installed or updated"),
    PAYMENT_FAILED(-2, "The payment was not made"),
    PRODUCT_NOT_OWNED(-3, "The product is not owned"),
    NOT_INITIALIZED(-4, "The helper is not initialized");

    private final int errorCode;
    private final String errorDetails;

    NIAPHelperErrorType(int errorCode, String errorDetails) {
        this.errorCode = errorCode;
        this.errorDetails = errorDetails;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDetails() {
        return errorDetails;
    }
}
