package com.quateno.lubo.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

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
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        assertEquals("2.00KB", CacheUtils.getTotalCacheSize(context));

        CacheUtils.clearAllCache(context);

        assertEquals("0B", CacheUtils.getTotalCacheSize(context));
    }
}
