// Stand-in for the Naver App Store in-app purchase SDK, written from the project's calls.
package com.naver.android.appstore.iap;

public class NIAPHelperException extends Exception {

    public NIAPHelperException(String message, Throwable cause) {
        super(message, cause);
    }
}
