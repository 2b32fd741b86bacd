/*
 * Checks two file utilities under Robolectric. Writing a 2048-byte file into the cache folder
 * makes the total cache size read 2.00KB, and clearing all cache brings it back to 0B. AppHelper's
 * copy into an external folder must report failure when one target path is blocked by a folder,
 * yet still copy the files after it.
 */
package com.quateno.lubo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class CacheUtilsTest {

    @Test
    public void clearingAllCacheBringsTheSizeToZero() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "images/cover.jpg");
        // The images subfolder is created first, so the size must include nested folders as well
        // as top-level files.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        // 2048 bytes divided by 1024 gives 2.00, shown in kilobytes with two decimals.
        assertEquals("2.00KB", CacheUtils.getTotalCacheSize(context));

        CacheUtils.clearAllCache(context);

        assertEquals("0B", CacheUtils.getTotalCacheSize(context));
    }

    @Test
    public void copyingTheAssetsReportsAFailureWhenOneFileCannotBeWritten() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        new File(Environment.getExternalStorageDirectory(), "copy/encryptedApp.dat").mkdirs(); // a folder in its way
        // A one-element array lets the anonymous callback store its result, since Java inner
        // classes can capture only effectively final locals.
        String[] result = new String[1];
        AppHelper.getInstance(context).startCopy("", "copy").setCallback(new AppHelper.CopyCallback() {
            public void onSuccess() { result[0] = "success"; }

            public void onFailure(String error) { result[0] = "failure"; }
        });
        // Polls for up to 500 rounds of 20 ms, about 10 s, and idles the main looper each round so
        // that a callback posted there can run.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("failure", result[0]);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "copy/index.html").length() > 0); // a later one was copied
    }
}
