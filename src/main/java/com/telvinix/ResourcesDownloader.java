package com.telvinix;

import com.telvinix.apkexpansion.ApkExpansionFiles;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Fetches the resource archive with FileDownload (resuming a partial file), checks it, unpacks it
 * into the files directory and writes the version file, all on its own thread.
 */
public final class ResourcesDownloader extends Thread {

    /**
     * Reports of a run, made on the downloader's threads; checkingComplete is the last report of
     * a good run, onError the last of a failed one.
     */
    public interface ResourcesDownloadState {
        void startDownload(long bytes);
        void downloadProgress(long bytes, long total);
        void downloadComplete();
        void startChecking(long bytes);
        void checkingProgress(long bytes, long total);
        void checkingComplete();
        void startUnpacking(long bytes);
        void unpackingProgress(long bytes, long total);
        void onError(String message);
    }

    private final String mResourcesFile;
    private final File mVersionFile;
    private final File mFilesDir;
    private final String mLink;
    private final ResourcesDownloadState mState;
    private final boolean mUseExpansion;
    /**
     * Set by cancel on another thread and read by the run thread, hence volatile.
     */
    private volatile boolean mCanceled;
    /**
     * Written on FileDownload's thread by downloadError and read here only after that thread is
     * joined.
     */
    private volatile String mDownloadError;
    /**
     * Guarded by this together with mCanceled: either cancel sees the download and cancels it, or
     * download() sees mCanceled and cancels it itself.
     */
    private FileDownload mDownload;

    private ResourcesDownloader(String resourcesFile, File versionFile, File filesDir, String link,
            ResourcesDownloadState state, boolean useExpansion) {
        super("ResourcesDownloader");
        mResourcesFile = resourcesFile;
        mVersionFile = versionFile;
        mFilesDir = filesDir;
        mLink = link;
        mState = state;
        mUseExpansion = useExpansion;
    }

    public static ResourcesDownloader downloadResources(String resourcesFile, File versionFile, File filesDir, String link,
            ResourcesDownloadState state) {
        return downloadResources(resourcesFile, versionFile, filesDir, link, state, false);
    }

    /**
     * With useExpansion the link and the target file are those of the main APK expansion file.
     */
    public static ResourcesDownloader downloadResources(String resourcesFile, File versionFile, File filesDir, String link,
            ResourcesDownloadState state, boolean useExpansion) {
        ResourcesDownloader downloader = new ResourcesDownloader(resourcesFile, versionFile, filesDir, link, state, useExpansion);
        // The thread is started before the caller gets it, so reports may arrive before this
        // returns.
        downloader.start();
        return downloader;
    }

    /**
     * Stops the run and waits for it; a canceled run reports nothing more.
     */
    public void cancel() {
        FileDownload download;
        synchronized (this) {
            mCanceled = true;
            download = mDownload;
        }
        if (download != null) {
            download.cancel();
        }
        try {
            // Must not be called from a check or unpack report, which runs on this thread: join
            // would wait on itself. An interrupt ends the wait early and is swallowed.
            join();
        } catch (InterruptedException e) { /* */ }
    }

    @Override
    public void run() {
        try {
            String link = mLink;
            String target = mResourcesFile;
            if (mUseExpansion) {
                link = ApkExpansionFiles.getExpansionURL(ApkExpansionFiles.MAIN_FILE_URL_INDEX);
                // Reported through onError like any other failure.
                if (link == null) {
                    throw new IOException("No APK expansion file: licence check result " + ApkExpansionFiles.checkSuccessed());
                }
                target = ApkExpansionFiles.getExpansionFilesDir()
                        + ApkExpansionFiles.getExpansionFileName(ApkExpansionFiles.MAIN_FILE_URL_INDEX);
            }
            File file = download(link, target);
            // A canceled download still ends its thread; stop here before checking a partial file.
            if (mCanceled) {
                return;
            }
            // The check pass yields the unpacked size that the unpack progress counts against.
            long size = check(file);
            unpack(file, size);
            if (mCanceled) {
                return;
            }
            // Written only after every entry was unpacked, so a canceled or failed run leaves the
            // version file unchanged.
            writeVersion(link);
            // The last report of a good run; there is no separate unpacking-complete report.
            mState.checkingComplete();
        } catch (Exception e) {
            if (!mCanceled) {
                // Falls back to toString, so onError never gets a null message.
                mState.onError(e.getMessage() != null ? e.getMessage() : e.toString());
            }
        }
    }

    private File download(String link, String target) throws Exception {
        FileDownload download = FileDownload.startDownload(link, mFilesDir, new FileDownload.DownloadState() {
            public void startDownload(long contentSize) {
                mState.startDownload(contentSize);
            }

            public void downloadProgress(long downloaded, long contentSize) {
                mState.downloadProgress(downloaded, contentSize);
            }

            public void downloadComplete() {
                mState.downloadComplete();
            }

            public void downloadError(String message) {
                mDownloadError = message != null ? message : "Download failed";
            }
        }, false, target);
        synchronized (this) {
            mDownload = download;
        }
        // Covers a cancel that came before mDownload was set.
        if (mCanceled) {
            download.cancel();
        }
        // Download reports come from FileDownload's own thread, not this one.
        download.thread.join();
        // The callback only records the error; throwing here turns it into onError.
        if (mDownloadError != null) {
            throw new IOException(mDownloadError);
        }
        return download.getTargetFile();
    }

    /**
     * Reads every entry through, so a damaged archive fails on its CRC; returns the unpacked size.
     */
    private long check(File file) throws IOException {
        final long total = file.length();
        mState.startChecking(total);
        long checked = 0;
        long size = 0;
        int entries = 0;
        ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(file)));
        try {
            byte[] buf = new byte[8192];
            ZipEntry entry;
            // Cancel stops between entries; the entry being read is finished first.
            while (!mCanceled && (entry = in.getNextEntry()) != null) {
                int len;
                // Reading an entry to its end makes ZipInputStream check its CRC and throw
                // ZipException on a mismatch.
                while ((len = in.read(buf)) > 0) {
                    size += len;
                }
                entries++;
                // Progress counts compressed bytes against the archive length, so it ends short of
                // total by the headers, e.g. 900 of 1000 bytes.
                checked += entry.getCompressedSize();
                mState.checkingProgress(checked, total);
            }
        } finally {
            in.close();
        }
        // An empty or non-zip file can give no entries instead of an exception, so it is rejected
        // here; a canceled check skips this.
        if (entries == 0 && !mCanceled) {
            throw new IOException("Not a resource archive: " + file.getName());
        }
        return size;
    }

    private void unpack(File file, long total) throws IOException {
        mState.startUnpacking(total);
        long unpacked = 0;
        ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(file)));
        try {
            byte[] buf = new byte[8192];
            ZipEntry entry;
            while (!mCanceled && (entry = in.getNextEntry()) != null) {
                // Entries land under mFilesDir at their archive path, replacing any file already
                // there.
                File out = new File(mFilesDir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent directories are made here since an archive need not list directory
                // entries.
                out.getParentFile().mkdirs();
                FileOutputStream os = new FileOutputStream(out);
                try {
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        os.write(buf, 0, len);
                        // Counted against the size from check, so a full run ends at total.
                        unpacked += len;
                        mState.unpackingProgress(unpacked, total);
                    }
                } finally {
                    os.close();
                }
            }
        } finally {
            in.close();
        }
    }

    /**
     * A version file fetched beside the current one (FileDownload saves "version.txt" as
     * "version.tx_") becomes the current one; without it the link the resources came from is
     * written.
     */
    private void writeVersion(String link) throws IOException {
        String name = mVersionFile.getName();
        // Replaces the last character with "_": "version.txt" becomes "version.tx_".
        File fetched = new File(mVersionFile.getParentFile(), name.substring(0, name.length() - 1) + "_");
        // If the rename fails, the link is written instead and the fetched file stays.
        if (fetched.exists() && fetched.renameTo(mVersionFile)) {
            return;
        }
        FileOutputStream out = new FileOutputStream(mVersionFile);
        try {
            out.write(link.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
