/*
 * Host hooks that run sharing work on the main or game thread.
 */
package com.telvinix.facebook;

public interface ShareToFacebookCallback {
    void postToMainThread(Runnable runnable);
    void postToGameThread(Runnable runnable);
}
