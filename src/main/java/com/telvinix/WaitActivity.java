package com.telvinix;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The wait screen shown while a store handles a purchase; close() finishes it.
 */
public class WaitActivity extends Activity {

    private static WaitActivity sInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        layout.addView(new ProgressBar(this), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(layout);
        sInstance = this;
    }

    /**
     * Clears the static only if it still points at this instance, because a newer wait screen may
     * already have replaced it; clearing it then would leave that newer screen unclosable.
     */
    @Override
    protected void onDestroy() {
        if (sInstance == this) {
            sInstance = null;
        }
        super.onDestroy();
    }

    /**
     * Finishes the wait screen, if one is shown.
     */
    public static void close() {
        // Copies the static into a local so the check and the later finish act on the same
        // instance, even if onDestroy clears the field in between.
        final WaitActivity activity = sInstance;
        if (activity != null) {
            // finish is posted to the activity's UI thread, so close() may be called from a store
            // or game thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        }
    }
}
