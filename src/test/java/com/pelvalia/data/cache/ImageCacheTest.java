package com.pelvalia.data.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

    @Test
    public void expiryComesFromTheStoredValues() {
        CacheDatabase db = new CacheDatabase(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        db.saveEntry("http://img.example/fresh.png", new ResponseInfo(200, false, now, now + 3600000, "\"v1\""));
        db.saveEntry("http://img.example/stale.png", new ResponseInfo(200, false, now, now - 5000, null));
        db.saveEntry("http://img.example/none.png", new ResponseInfo(200, false, now, -1, null));

        CacheEntry fresh = db.findEntry("http://img.example/fresh.png");
        assertFalse(fresh.isExpired());
        assertEquals("\"v1\"", fresh.etag);
        assertEquals(now / 1000 * 1000, fresh.size);
        assertTrue(db.findEntry("http://img.example/stale.png").isExpired());
        assertTrue(db.findEntry("http://img.example/none.png").isExpired());
    }

    @Test
    public void freshEntryIsServedFromDisk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImageCache cache = new ImageCache(app);
        String url = "http://cache.invalid/images/demo/icon_high.png";
        byte[] bytes = { 1, 2, 3, 4 };
        long now = System.currentTimeMillis();
        cache.responseCache.saveEntry(url, new ResponseInfo(200, false, now, now + 3600000, null));
        cache.diskCache.write(url, new ByteArrayInputStream(bytes), true);

        final Object[] result = new Object[1];
        cache.loadTracking(url, new ImageLoadCallback() {
            public void onLoaded(String url, Object data) {
                result[0] = data;
            }

            public void onFailed(String url) {
                result[0] = "failed";
            }
        });
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertArrayEquals(bytes, Files.readAllBytes(new File((String) result[0]).toPath()));
        assertTrue(cache.tasks.isEmpty());
    }
}
