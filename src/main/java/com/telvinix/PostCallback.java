/*
 * Lets a caller choose whether a task runs on the UI thread or the game thread.
 */
package com.telvinix;

public interface PostCallback {
    void postToMainThread(Runnable runnable);
    void postToGameThread(Runnable runnable);
}
