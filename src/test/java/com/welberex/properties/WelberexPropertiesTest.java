/*
 * Checks how WelberexProperties.getPID reads the PID from the APK the app runs from. Each case
 * writes a temporary zip with one entry, points sourceDir at it and clears the static isLoaded
 * flag so the file is read again. A META-INF/welberex.properties entry, as XML or plain
 * properties, gives its PID; a missing file, another entry, a non-numeric PID or no PID gives 42.
 */
package com.welberex.properties;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.telvinix.TwistedLandsShadowTown.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class WelberexPropertiesTest {

    private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n"
            + "<properties><entry key=\"PID\">117</entry></properties>\n";

    @Test
    public void getPidReadsTheApksWelberexProperties() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("117", pid(activity, apk("META-INF/welberex.properties", XML)));
        assertEquals("2024", pid(activity, apk("META-INF/welberex.properties", "# shop\nPID=2024\n")));
        assertEquals("2024", pid(activity, apk("META-INF/welberex.properties", "PID=2024\nNAME=\\u12\n")));
        assertEquals("42", pid(activity, new File(activity.getCacheDir(), "missing.apk")));
        assertEquals("42", pid(activity, apk("META-INF/other.properties", "PID=7\n")));
        assertEquals("42", pid(activity, apk("META-INF/welberex.properties", "PID=seven\n")));
        assertEquals("42", pid(activity, apk("META-INF/welberex.properties", "VERSION=3\n")));
    }

    private static String pid(Activity activity, File apk) throws Exception {
        // The properties are read once per process: each case is a new start.
        Field loaded = WelberexProperties.class.getDeclaredField("isLoaded");
        loaded.setAccessible(true);
        loaded.set(null, false);
        // getPID takes the APK path from sourceDir, so changing it redirects the next read.
        activity.getApplicationInfo().sourceDir = apk.getPath();
        return WelberexProperties.getPID(activity);
    }

    private static File apk(String entry, String content) throws Exception {
        File apk = File.createTempFile("app", ".apk");
        apk.deleteOnExit();
        // Closing the stream writes the zip's central directory; the file is a readable zip only
        // once the try block ends.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return apk;
    }
}
