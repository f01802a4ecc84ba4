/*
 * Host hook that runs a Runnable on the main thread.
 */
package com.telvinix.tstore;

public interface TStoreCallback {

    void postToMainThread(Runnable runnable);

}
