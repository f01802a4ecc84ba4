package com.telvinix.flurry;

/**
 * Lets the host choose the thread that each runnable runs on.
 */
public interface FlurryWrapperCallback {
    void postToMainThread(Runnable runnable);
    void postToGameThread(Runnable runnable);
}
