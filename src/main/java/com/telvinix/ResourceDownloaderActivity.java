/*
 * Runs a resource download inside a full-screen activity and reports the outcome to the activity
 * that launched it. A caller uses one of the static downloadResources overloads, which pack the
 * settings into intent extras and start this activity for a result. onCreate reads those extras
 * back, optionally checks Wi-Fi, and starts a ResourcesDownloader whose downloadState callbacks
 * drive the progress bar, with every view update posted through mLayout. When the checking phase
 * completes, the activity sets RESULT_OK and finishes; the back key or cancelling the error dialog
 * stops the download and sets RESULT_CANCELED. When stopOnError is false, a network observer
 * cancels the download when the network goes down and restarts it when the network returns.
 */
package com.telvinix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.StatFs;
import android.text.SpannableString;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.Locale;

public final class ResourceDownloaderActivity extends Activity {

    /**
     * Bytes per mebibyte (2^20), used to turn byte counts into the megabyte figures on the
     * progress label and in the out-of-space messages.
     */
    static final int MEGABYTE = 1048576;

    public static final int RESULT_OK = Activity.RESULT_OK;
    public static final int RESULT_CANCELED = Activity.RESULT_CANCELED;

    private LinearLayout mLayout;
    private ProgressBar mProgressBar;
    private TextView mPercentsView;
    private File mFilesDir;
    private File mVersionFile;
    private String mResourceFilePath;
    private String mDownloadLink;
    /**
     * Highest percentage reached in the current phase; setProgress only raises it and
     * initProgressBar resets it to zero.
     */
    private int mProgressPercents = 0;
    private boolean mStopOnError;
    /**
     * Static, so it outlives this instance: only the overload taking useExpansion sets it, and the
     * other overload leaves whatever value an earlier call stored.
     */
    private static boolean sUseExpansion;

    /**
     * Handle on the running download, or null when none runs; the back key, dialog cancel and
     * network shutdown cancel and null it, and a null value lets onNetworkWakeup start a fresh
     * one.
     */
    ResourcesDownloader mResourcesDownloader;
    private Class<?> mMainActivityClass;

    /**
     * Launches the downloader for a result under requestCode; the caller's own class travels as an
     * extra and is read back into mMainActivityClass.
     */
    public static void downloadResources(Activity callerActivity, String link, String resourcesFilePath, String versionFileName,
            File filesDir, boolean checkWiFi, boolean stopOnError, int requestCode) {
        Intent intent = new Intent(callerActivity, ResourceDownloaderActivity.class);
        intent.putExtra("filesDir", filesDir.getPath());
        intent.putExtra("resourcesFile", resourcesFilePath);
        intent.putExtra("versionFile", versionFileName);
        intent.putExtra("link", link);
        intent.putExtra("checkWiFi", checkWiFi);
        intent.putExtra("stopOnError", stopOnError);
        intent.putExtra("mainActivityClass", callerActivity.getClass());
        callerActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same launch as the other overload, but first stores useExpansion in the static flag that
     * startDownload reads to choose which ResourcesDownloader entry point to call.
     */
    public static void downloadResources(Activity callerActivity, String link, String resourcesFilePath, String versionFileName,
            File filesDir, boolean checkWiFi, boolean stopOnError, int requestCode, boolean useExpansion) {
        sUseExpansion = useExpansion;
        Intent intent = new Intent(callerActivity, ResourceDownloaderActivity.class);
        intent.putExtra("filesDir", filesDir.getPath());
        intent.putExtra("resourcesFile", resourcesFilePath);
        intent.putExtra("versionFile", versionFileName);
        intent.putExtra("link", link);
        intent.putExtra("checkWiFi", checkWiFi);
        intent.putExtra("stopOnError", stopOnError);
        intent.putExtra("mainActivityClass", callerActivity.getClass());
        callerActivity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        setContentView(R.layout.download_resources);
        mLayout = (LinearLayout)findViewById(R.id.download_layout);
        mProgressBar = (ProgressBar)findViewById(R.id.progressBarDownload);
        mProgressBar.setProgress(0);
        // Placeholder maximum until initProgressBar sets it from the byte count the downloader
        // reports for the phase.
        mProgressBar.setMax(Integer.MAX_VALUE);
        mPercentsView = (TextView) findViewById(R.id.textDownloadPercents);
        mStopOnError = extras.getBoolean("stopOnError");

        // With checkWiFi set and no Wi-Fi connection, only the error dialog is shown: the
        // remaining extras are not read and no download starts, so cancelling the dialog is the
        // way out.
        if (extras.getBoolean("checkWiFi") && !checkWiFi()) {
            onError(getString(R.string.no_wifi_connection));
        } else {
            mFilesDir = new File(extras.getString("filesDir"));
            mResourceFilePath = extras.getString("resourcesFile");
            mVersionFile = new File(mFilesDir, extras.getString("versionFile"));
            mDownloadLink = extras.getString("link");
            mMainActivityClass = (Class)extras.get("mainActivityClass");

            addDownloadNotification();
            // The observer is registered only when errors should not stop the download, so a
            // network drop pauses it and a reconnect restarts it instead of ending the activity.
            if (!mStopOnError) {
                NetworkWatcher.registerObserver(mNetworkObserver);
            }

            startDownload();
        }
    }

    /**
     * Restarts the download when the network returns and nothing runs, and cancels the running one
     * when the network goes away; it relies on mResourcesDownloader being null exactly when no
     * download is active.
     */
    private NetworkWatcher.NetworkStateObserver mNetworkObserver = new NetworkWatcher.NetworkStateObserver() {
        @Override
        public void onNetworkWakeup() {
            if (mResourcesDownloader == null) {
                startDownload();
            }
        }

        @Override
        public void onNetworkShutdown() {
            if (mResourcesDownloader != null) {
                mResourcesDownloader.cancel();
                mResourcesDownloader = null;
            }
        }
    };

    /**
     * Both branches keep the returned downloader so later cancel calls reach it; downloadState
     * receives every progress, completion and error callback.
     */
    private void startDownload() {
        if (sUseExpansion) {
            mResourcesDownloader = ResourcesDownloader.downloadResources(mResourceFilePath, mVersionFile, mFilesDir,
                    mDownloadLink, downloadState, sUseExpansion);
        } else {
            mResourcesDownloader = ResourcesDownloader.downloadResources(mResourceFilePath, mVersionFile, mFilesDir,
                    mDownloadLink, downloadState);
        }
    }

    /**
     * Reached only from the checkingComplete callback, so success means the checking phase
     * finished, not merely the transfer.
     */
    private void downloadComplete() {
        if (!mStopOnError) {
            NetworkWatcher.unregisterObserver(mNetworkObserver);
        }

        cancelDownloadNotification();

        showCompleteNotification();

        setResult(ResourceDownloaderActivity.RESULT_OK);
        finish();
    }

   @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Cancels and drops the download and returns RESULT_CANCELED, then still passes the key on
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mResourcesDownloader != null) {
                mResourcesDownloader.cancel();
                mResourcesDownloader = null;
            }
            if (!mStopOnError) {
                NetworkWatcher.unregisterObserver(mNetworkObserver);
            }

            cancelDownloadNotification();

            setResult(ResourceDownloaderActivity.RESULT_CANCELED);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Unregisters even when the observer was never registered, covering the stopOnError case
        // and every exit path.
        NetworkWatcher.unregisterObserver(mNetworkObserver);
        super.onDestroy();
    }

    /**
     * Each phase (download, checking, unpacking) starts by resizing the progress bar to its byte
     * total; checking and unpacking also reset the bar position, while the download phase keeps
     * it.
     */
    ResourcesDownloader.ResourcesDownloadState downloadState = new ResourcesDownloader.ResourcesDownloadState() {
        @Override
        public void startDownload(long bytes) {
            initProgressBar(bytes, false);
            // Runs on the callback's thread; if space is short, checkMemory blocks that thread
            // after showing the dialog until the dialog is dismissed.
            checkMemory(bytes);
        }

        @Override
        public void downloadProgress(long bytes, long total) {
            // Byte counts are narrowed to int because the progress bar and the percentage math
            // take int values.
            ResourceDownloaderActivity.this.downloadProgress((int)bytes, (int)total);
        }

        @Override
        public void downloadComplete() { }

        @Override
        public void startChecking(long bytes) {
            initProgressBar(bytes, true);
        }

        @Override
        public void checkingProgress(long bytes, long total) {
            ResourceDownloaderActivity.this.checkingProgress((int)bytes, (int)total);
        }

        @Override
        public void checkingComplete() {
            ResourceDownloaderActivity.this.downloadComplete();
        }

        @Override
        public void startUnpacking(long bytes) {
            initProgressBar(bytes, true);
        }

        @Override
        public void unpackingProgress(long bytes, long total) {
            ResourceDownloaderActivity.this.unpackingProgress((int)bytes, (int)total);
        }

        @Override
        public void onError(final String message) {
            // A null message skips the log and the dialog but still clears the downloader. Without
            // stopOnError the error is only logged, and clearing mResourcesDownloader on the UI
            // thread lets the network observer start a new download on the next wakeup.
            if (message != null) {
                Log.e("ResourcesDownloader", message);
                if (mStopOnError) {
                    ResourceDownloaderActivity.this.onError(message);
                }
            }
            mLayout.post(new Runnable() {
                @Override
                public void run() {
                    mResourcesDownloader = null;
                }
            });
        }
    };

    /**
     * Sleeps 300 ms on the calling thread, then builds and shows the dialog on the UI thread
     * through mLayout.post, so download callback threads can call it.
     */
    private void onError(final String message) {
        // short pause before posting the error dialog
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) { /* */ }

        mLayout.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(ResourceDownloaderActivity.this);
                String errorText;
                final String deviceLanguage = Locale.getDefault().getLanguage();
                errorText= message;
                // For a Korean locale the passed message is replaced by a fixed network-error
                // string, whatever the actual error was.
                if (deviceLanguage.equals("ko")) {
                    errorText = getString(R.string.network_connection_error_ko);
                }

                AlertDialog alert = builder.setMessage(errorText)
                            .setTitle(getString(R.string.error_dialog_caption))
                            .setCancelable(true)
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    if (mResourcesDownloader != null) {
                                        mResourcesDownloader.cancel();
                                        mResourcesDownloader = null;
                                    }
                                    cancelDownloadNotification();

                                    setResult(ResourceDownloaderActivity.RESULT_CANCELED);
                                    finish();
                                }
                            })
                            .create();
                alert.show();
            }
        });
    }

    private void downloadProgress(int bytes, int total) {
        setProgress(getString(R.string.loader_downloading_progress) + " " +
                convertProgress(bytes, total), bytes, total);
    }

    private void checkingProgress(int bytes, int total) {
        setProgress(getString(R.string.loader_checking_progress) + " " +
                convertProgress(bytes, total), bytes, total);
    }

    private void unpackingProgress(int bytes, int total) {
        setProgress(getString(R.string.loader_unpacking_progress) + " " +
                convertProgress(bytes, total), bytes, total);
    }

    /**
     * Posts the label and bar position to the UI thread only when the percent view exists. The
     * percentage uses a long multiply so bytes * 100 cannot overflow int; for example, 30,000,000
     * of 60,000,000 bytes gives 50. A total of zero would throw ArithmeticException.
     */
    private void setProgress(final String text, final int bytes, final int total) {
        if (mPercentsView != null) {
            mLayout.post(new Runnable() {
                @Override
                public void run() {
                    mPercentsView.setText(new SpannableString(text == null ? "" : text));
                    mProgressBar.setProgress(bytes);
                }
            });
        }
        int progressPercents = (int)(bytes * 100L / total);
        if (progressPercents > mProgressPercents) {
            mProgressPercents = progressPercents;
        }
    }

    /**
     * Resets the percentage at once but resizes the bar on the UI thread; with clearPrevious false
     * the bar keeps its current position while its maximum changes.
     */
    private void initProgressBar(final long total, final boolean clearPrevious) {
        mProgressPercents = 0;
        mLayout.post(new Runnable() {
            @Override
            public void run() {
                if (clearPrevious) {
                    mProgressBar.setProgress(0);
                }
                mProgressBar.setMax((int)total);
            }
        });
    }

    /**
     * Formats bytes as megabytes with one decimal; for example, 5242880 of 10485760 gives
     * "5.0/10.0 " plus the megabyte label. String.format uses the default locale, so the decimal
     * mark can be a comma.
     */
    private String convertProgress(int bytes, int total) {
        final float done = (float)bytes / MEGABYTE;
        final float out = (float)total / MEGABYTE;
        String str = String.format("%.1f/%.1f ", done, out);
        return str + getString(R.string.loader_megabytes);
    }

    /**
     * Checks the filesystem holding mFilesDir, first its total capacity and then its free space,
     * against the expected size, and returns at once when both are enough. The figures are rounded
     * up by adding one after integer division: 150 MiB needed with 50 MiB free gives 51, 151 and
     * 101 for free, needed and missing.
     */
    private void checkMemory(long total) {
        StatFs stat = new StatFs(mFilesDir.getAbsolutePath());
        // Block counts are widened to long before multiplying so that large volumes do not
        // overflow int.
        final long memorySize = (long)stat.getBlockCount() * stat.getBlockSize();
        final long freeMemory = (long)stat.getFreeBlocks() * stat.getBlockSize();

        if (memorySize < total) {
            String message = String.format(getString(R.string.no_memory_message), total / MEGABYTE + 1);
            onError(message);
        } else if (freeMemory < total) {
            String message = String.format(getString(R.string.no_free_memory_message),
                    (int)(freeMemory / MEGABYTE) + 1, (int)(total / MEGABYTE) + 1, (int)((total - freeMemory) / MEGABYTE) + 1);
            onError(message);
        } else {
            return;
        }

        try {
            // Blocks the calling thread so the download goes no further while the error dialog
            // waits to be dismissed; dismissing it cancels the download, which ends the wait.
            Thread.sleep(Long.MAX_VALUE);
        } catch (InterruptedException e) { /* */ }
    }

    private boolean checkWiFi() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Null on devices without Wi-Fi.
        return wifi != null && wifi.isConnected();
    }

    private void addDownloadNotification() {
    }

    private void cancelDownloadNotification() {

    }

    private void showCompleteNotification() {
    }
}
