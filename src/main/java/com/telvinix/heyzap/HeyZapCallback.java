package com.telvinix.heyzap;

/**
 * Lets the host choose the thread that each runnable runs on.
 */
public interface HeyZapCallback {
    void postToMainThread(Runnable runnable);
    void postToGameThread(Runnable runnable);
}
