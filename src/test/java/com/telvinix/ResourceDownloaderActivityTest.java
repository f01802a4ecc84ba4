/*
 * Tests ResourceDownloaderActivity, started by downloadResources from a Robolectric MainActivity,
 * against a local HttpServer that serves a zip archive. The handler answers a Range header with
 * 206 from that offset. It can also ignore ranges, return a bare error status, or stall at half
 * the archive on a latch so that progress can be read mid-download. The tests cover progress and
 * unpacking with the version file, resuming a partial file, the Wi-Fi check and back, a storage
 * shortage, a server error that either stops or restarts on a connectivity broadcast, and a
 * refused expansion licence.
 */
package com.telvinix;

import static com.telvinix.tools.Game.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.telvinix.TwistedLandsShadowTown.MainActivity;
import com.telvinix.apkexpansion.ApkExpansionFiles;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The download screen as MainActivity starts it, fetching from a server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceDownloaderActivityTest {
    /**
     * Random bytes that the zip entry below carries; unpacked size and content are checked against
     * them.
     */
    private final byte[] data = new byte[300000];
    private byte[] archive;
    private HttpServer server;
    /**
     * 200 serves the archive; any other value is sent as that status with no body.
     */
    private volatile int status = 200;
    /**
     * False makes the handler ignore Range and send the whole archive with 200.
     */
    private volatile boolean ranges = true;
    /**
     * The handler writes up to its pause point, then blocks here. One latch serves the whole test,
     * so once it is counted down, every later request runs straight through.
     */
    private final CountDownLatch gate = new CountDownLatch(1);
    /**
     * Moves the pause point from the range start to archive.length / 2, so progress can be caught
     * mid-download.
     */
    private volatile boolean halfway;
    /**
     * Handler threads from the cached pool append while the test thread reads.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private MainActivity main;
    private File filesDir;
    private String link;
    private ActivityController<ResourceDownloaderActivity> controller;

    @Before
    public void setUp() throws Exception {
        // A fixed seed makes the bytes the same on each run.
        new Random(7).nextBytes(data);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // A directory entry before its file, plus a 5-byte text file, so unpacked progress
            // totals data.length + 5.
            zip.putNextEntry(new ZipEntry("data/"));
            zip.putNextEntry(new ZipEntry("data/level.bin"));
            zip.write(data);
            zip.putNextEntry(new ZipEntry("strings.txt"));
            zip.write("hello".getBytes());
        }
        archive = bytes.toByteArray();
        // Port 0 lets the system pick a free port, read back when link is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            requests.add(exchange.getRequestURI().getPath() + " " + range);
            range = ranges ? range : null;
            // Drops every non-digit, so "bytes=1000-" gives 1000; no header gives 0.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // An error status gets length -1, meaning no body. Otherwise a range answers 206 and
            // no range 200, with the bytes left from the offset as the length.
            exchange.sendResponseHeaders(status != 200 ? status : range == null ? 200 : 206,
                    status != 200 ? -1 : archive.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                if (status != 200) {
                    return;
                }
                // Without halfway, half equals from, so nothing is sent before the gate and the
                // whole remainder follows it.
                int half = halfway ? archive.length / 2 : from;
                out.write(archive, from, half - from);
                out.flush();
                // Holds the rest of the body until the test releases the gate; the client sees
                // only the first part until then.
                gate.await();
                out.write(archive, half, archive.length - half);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        server.start();
        link = "http://127.0.0.1:" + server.getAddress().getPort() + "/res.zip";
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        filesDir = main.getFilesDir();
        // 100000 free blocks leaves ample room; the storage test cuts this to 10 to make space run
        // out.
        ShadowStatFs.registerStats(filesDir, 100000, 100000, 100000);
    }

    @After
    public void tearDown() {
        // Releases any handler still blocked so that the server can stop.
        gate.countDown();
        server.stop(0);
    }

    /**
     * downloadResources only starts an activity for result from main; the activity under test is
     * built from that recorded intent. The three flags are checkWiFi, stopOnError and
     * useExpansion.
     */
    private ResourceDownloaderActivity launch(boolean checkWiFi, boolean stopOnError, boolean useExpansion) {
        ResourceDownloaderActivity.downloadResources(main, link, new File(filesDir, "res.zip").getPath(), "version.txt",
                filesDir, checkWiFi, stopOnError, 7, useExpansion);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        controller = Robolectric.buildActivity(ResourceDownloaderActivity.class, intent).setup();
        return controller.get();
    }

    private static void assertResult(ResourceDownloaderActivity activity, int result) throws InterruptedException {
        // Waits until the activity is finishing, then reads the result code it set.
        await(activity::isFinishing);
        assertEquals(result, shadowOf(activity).getResultCode());
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(filesDir, name).toPath()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void downloadsChecksAndUnpacksWithMovingProgress() throws Exception {
        // A staged version file: after success its content must be in version.txt and the staged
        // file gone.
        Files.write(new File(filesDir, "version.tx_").toPath(), "12".getBytes());
        halfway = true;
        ResourceDownloaderActivity activity = launch(false, true, false);
        ProgressBar bar = activity.findViewById(R.id.progressBarDownload);
        TextView text = activity.findViewById(R.id.textDownloadPercents);
        // Progress stops at exactly half because the server blocks there; the maximum is the whole
        // archive length.
        await(() -> bar.getProgress() == archive.length / 2);
        assertEquals(archive.length, bar.getMax());
        assertEquals("Downloading 0.1/0.3 MB", text.getText().toString());
        // Renders the screen to a PNG under target; NATIVE graphics mode is needed for real
        // pixels.
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/download_resources.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Lets the server send the rest of the body.
        gate.countDown();
        assertResult(activity, Activity.RESULT_OK);
        assertEquals("Unpacking 0.3/0.3 MB", text.getText().toString());
        // While unpacking, the bar counts unpacked bytes: data.length plus the 5 bytes of
        // strings.txt, not the archive length.
        assertEquals(data.length + 5, bar.getProgress());
        assertArrayEquals(data, Files.readAllBytes(new File(filesDir, "data/level.bin").toPath()));
        assertEquals("hello", read("strings.txt"));
        assertEquals("12", read("version.txt"));
        assertFalse(new File(filesDir, "version.tx_").exists());
    }

    @Test
    public void resumesPartialFileAndKeepsCompleteOne() throws Exception {
        // No pause is needed, so the gate opens before any request.
        gate.countDown();
        File file = new File(filesDir, "res.zip");
        // The first 1000 bytes of the archive, so the downloader must fetch from byte 1000 onward.
        Files.write(file.toPath(), Arrays.copyOf(archive, 1000));
        assertResult(launch(false, true, false), Activity.RESULT_OK);
        // One request with no Range, then one from byte 1000.
        assertEquals(Arrays.asList("/res.zip null", "/res.zip bytes=1000-"), requests);
        assertArrayEquals(archive, Files.readAllBytes(file.toPath()));
        // With no staged version file, version.txt receives the link itself.
        assertEquals(link, read("version.txt"));

        requests.clear();
        // The complete file is kept: only the request without a Range is made.
        assertResult(launch(false, true, false), Activity.RESULT_OK);
        assertEquals(Arrays.asList("/res.zip null"), requests);

        Files.write(file.toPath(), Arrays.copyOf(archive, 1000));
        // The server now answers a Range with the whole archive and 200.
        ranges = false;
        assertResult(launch(false, true, false), Activity.RESULT_OK);
        assertArrayEquals("a whole body replaces the part", archive, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void noWifiAndBackReturnCanceled() throws Exception {
        ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Wi-Fi reported as available but disconnected, so the checkWiFi path shows its dialog.
        shadowOf(wifi).setAvailableStatus(true);
        shadowOf(wifi).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        ResourceDownloaderActivity activity = launch(true, true, false);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.no_wifi_connection), shadowOf(dialog).getMessage().toString());
        dialog.cancel();
        assertResult(activity, Activity.RESULT_CANCELED);
        // Cancelling the Wi-Fi dialog ends the activity before any request is sent.
        assertTrue(requests.isEmpty());

        halfway = true;
        // stopOnError is now false, and back is pressed while the download is stalled halfway.
        activity = launch(false, false, false);
        ProgressBar bar = activity.findViewById(R.id.progressBarDownload);
        await(() -> bar.getProgress() == archive.length / 2);
        // Taken before back, since the field is cleared once back is handled, as the last assert
        // shows.
        ResourcesDownloader downloader = activity.mResourcesDownloader;
        // On the JVM, disconnect waits for the blocked read: let the server go on shortly after.
        Executors.newSingleThreadScheduledExecutor().schedule(gate::countDown, 300, TimeUnit.MILLISECONDS);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertResult(activity, Activity.RESULT_CANCELED);
        // The downloader thread has ended by the time the result is set.
        assertFalse(downloader.isAlive());
        // Cancelled before unpacking, so neither the version file nor the archive's contents are
        // written.
        assertFalse(new File(filesDir, "version.txt").exists());
        assertFalse(new File(filesDir, "strings.txt").exists());
        // With stopOnError false a connectivity broadcast can restart a download, but not after
        // back.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("a broadcast after back restarts nothing", activity.mResourcesDownloader);
    }

    @Test
    public void dismissedStorageErrorCancelsAndDestroyedScreenIgnoresNetwork() throws Exception {
        gate.countDown();
        // Only 10 free blocks, too few for the archive, so a storage error dialog appears.
        ShadowStatFs.registerStats(filesDir, 100000, 10, 10);
        ResourceDownloaderActivity activity = launch(false, false, false);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        assertResult(activity, Activity.RESULT_CANCELED);
        // Even once destroyed, the screen must not restart on a connectivity broadcast.
        controller.destroy();
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("a broadcast after destroy restarts nothing", activity.mResourcesDownloader);
    }

    @Test
    public void serverErrorStopsOrRestartsWithNetwork() throws Exception {
        gate.countDown();
        // With stopOnError true, a 500 ends in a dialog whose message names the status.
        status = 500;
        launch(false, true, false);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("500"));

        // With stopOnError false, the 500 is only logged and the downloader is cleared; no new
        // dialog appears.
        ResourceDownloaderActivity activity = launch(false, false, false);
        await(() -> activity.mResourcesDownloader == null);
        assertTrue(ShadowLog.getLogsForTag("ResourcesDownloader").get(1).msg.contains("500"));
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        // The server recovers, and the broadcast below restarts the download through to RESULT_OK.
        status = 200;
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertResult(activity, Activity.RESULT_OK);
        assertEquals("hello", read("strings.txt"));
    }

    @Test
    public void expansionRefusedByLicenceReportsError() throws Exception {
        // The licence check is started and the main looper run before the launch, so its result is
        // ready when the activity asks for the expansion file.
        ApkExpansionFiles.start(main, "PUBLIC_KEY");
        shadowOf(Looper.getMainLooper()).idle();
        launch(false, true, true);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("No APK expansion file: licence check result " + ApkExpansionFiles.CHECK_NOT_ALLOW,
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refusal is reported without any HTTP request.
        assertTrue(requests.isEmpty());
    }
}
