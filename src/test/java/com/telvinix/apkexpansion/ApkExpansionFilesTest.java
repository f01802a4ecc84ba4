/*
 * Checks the refused outcome of ApkExpansionFiles' check. The callback gets CHECK_NOT_ALLOW
 * exactly once, and checkSuccessed keeps reporting it. A download is still needed, and there is no
 * main file URL.
 */
package com.telvinix.apkexpansion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telvinix.TwistedLandsShadowTown.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApkExpansionFilesTest {

    @Test
    public void refusedCheckKeepsDownloadNeeded() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final List<Integer> answers = new ArrayList<>();
        // onSuccess is recorded as CHECK_ALLOW so both outcomes land in one list and the assertion
        // below can tell them apart.
        ApkExpansionFiles.setCallback(new ApkExpansionFilesCallback() {
            public void onSuccess() {
                answers.add(ApkExpansionFiles.CHECK_ALLOW);
            }

            public void onError(int code) {
                answers.add(code);
            }
        });
        ApkExpansionFiles.start(main, "PUBLIC_KEY");
        // Until the main looper runs, the check is still pending and reports CHECK_WAIT.
        assertEquals(ApkExpansionFiles.CHECK_WAIT, ApkExpansionFiles.checkSuccessed());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(ApkExpansionFiles.CHECK_NOT_ALLOW), answers);
        assertEquals(ApkExpansionFiles.CHECK_NOT_ALLOW, ApkExpansionFiles.checkSuccessed());
        assertTrue(ApkExpansionFiles.needDownload());
        assertNull(ApkExpansionFiles.getExpansionURL(ApkExpansionFiles.MAIN_FILE_URL_INDEX));
        // The callback is set through a static method, so it is cleared to stop this list from
        // collecting answers in later tests.
        ApkExpansionFiles.setCallback(null);
    }
}
