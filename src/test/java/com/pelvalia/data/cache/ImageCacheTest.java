/*
 * Tests of ImageCache and its CacheDatabase. They cover expiry and validators stored per URL, a
 * fresh entry served from disk with no task, and a fetch from TestServer followed by a 304
 * revalidation. They also check that a run of 404s leaves the client able to load again. loadFile
 * turns the asynchronous callback into a file path, or "failed", by waiting on TestServer.await.
 */
package com.pelvalia.data.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pelvalia.TestServer;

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
        // Fresh expires one hour ahead (3,600,000 ms) and stale 5 s ago; -1 stores no expiry,
        // which counts as expired.
        db.saveEntry("http://img.example/fresh.png", new ResponseInfo(200, false, now, now + 3600000, "\"v1\""));
        db.saveEntry("http://img.example/stale.png", new ResponseInfo(200, false, now, now - 5000, null));
        db.saveEntry("http://img.example/none.png", new ResponseInfo(200, false, now, -1, null));

        CacheEntry fresh = db.findEntry("http://img.example/fresh.png");
        assertFalse(fresh.isExpired());
        assertEquals("\"v1\"", fresh.etag);
        // lastModified is kept to whole seconds: now / 1000 * 1000 turns 1234567 into 1234000.
        assertEquals(now / 1000 * 1000, fresh.lastModified);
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
        // With a fresh entry and its file both present, the load needs no network, so no task is
        // queued.
        cache.responseCache.saveEntry(url, new ResponseInfo(200, false, now, now + 3600000, null));
        cache.diskCache.write(url, new ByteArrayInputStream(bytes), true);

        assertArrayEquals(bytes, Files.readAllBytes(new File(loadFile(cache, url)).toPath()));
        assertTrue(cache.tasks.isEmpty());
    }

    private static String loadFile(ImageCache cache, String url) throws Exception {
        // A one-element array lets the anonymous callback write a result that the enclosing method
        // reads; null means no callback yet.
        final String[] path = new String[1];
        cache.loadTracking(url, new ImageLoadCallback() {
            public void onLoaded(String url, Object data) {
                path[0] = (String) data;
            }

            public void onFailed(String url) {
                path[0] = "failed";
            }
        });
        // This waits until either callback has filled the slot.
        TestServer.await(() -> path[0] != null);
        return path[0];
    }

    @Test
    public void imageIsFetchedThenRevalidatedWithA304() throws Exception {
        ImageCache cache = new ImageCache(TestServer.start());
        String url = ImageLoader.buildUrl("citywalk/spot.png");
        File served = new File("stubs/server/data/images/citywalk/spot.png");

        File file = new File(loadFile(cache, url));
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(file.toPath()));
        CacheEntry entry = cache.responseCache.findEntry(url);
        // The server's modification time is compared at second precision, as the cache stores it.
        assertEquals(served.lastModified() / 1000 * 1000, entry.lastModified);
        // The response carried an ETag but no expiry, so the entry is expired at once and the next
        // load must revalidate.
        assertTrue(entry.etag != null && entry.isExpired());

        // The server sent no Expires, so the next load asks again with the validators; its 304
        // leaves the file on disk as it is.
        byte[] kept = { 7 };
        // The cached file is overwritten with one byte so that a re-download would show as changed
        // content.
        Files.write(file.toPath(), kept);
        assertEquals(file.getPath(), loadFile(cache, url));
        assertArrayEquals(kept, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void missingImagesLeaveTheConnectionsFree() throws Exception {
        ImageCache cache = new ImageCache(TestServer.start());
        // More 404s than the client keeps connections to one host.
        for (int i = 0; i < 13; i++) {
            assertEquals("failed", loadFile(cache, ImageLoader.buildUrl("citywalk/missing" + i + ".png")));
        }
        // This load succeeds only if the failed responses released their connections.
        assertTrue(new File(loadFile(cache, ImageLoader.buildUrl("citywalk/spot.png"))).isFile());
    }
}
