package com.telvinix;

import android.app.Activity;

import java.io.File;

/**
 * What FortumoBilling needs from the host: the activity that starts the payment screen, the
 * external directory holding pid.txt, and the game thread that hears the outcome.
 */
public interface FortumoBillingCallback {
    Activity getActivity();
    /**
     * IntegrationActivity returns getExternalFilesDir(null), which is null while shared storage is
     * unavailable.
     */
    File getExternalDir();
    void postToGameThread(Runnable runnable);
}
