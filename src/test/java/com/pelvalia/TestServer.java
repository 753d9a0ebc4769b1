/*
 * Helpers that start the local API server, set PlayerConfig up to reach it, and run the main
 * looper until a condition holds. start() calls startServer() and then fills in PlayerConfig.
 * Responses collects listener callbacks so that a test can wait for them with the same polling
 * loop.
 */
package com.pelvalia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.pelvalia.net.LayarResponse;
import com.pelvalia.net.ApiResponseListener;
import com.pelvalia.player.PlayerConfig;
import com.pelvalia.player.ServerEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import stubs.server.ApiServer;

/**
 * For tests that run the client against the API server stand-in (stubs/server): starts it, points
 * the player at it and waits for the client's background work.
 */
public final class TestServer {

    /**
     * Starts the server with the example data (once per sandbox) and sets the player up as
     * PlayerApplication.onCreate does, in the TEST environment with the host "localhost".
     */
    public static Application start() throws Exception {
        startServer();
        Application app = RuntimeEnvironment.getApplication();
        // commit writes at once, unlike apply, so the host is stored before initialize runs.
        app.getSharedPreferences("test", Context.MODE_PRIVATE).edit().putString("host", "localhost").commit();
        PlayerConfig config = PlayerConfig.getInstance();
        config.setOauthKey("demo-key");
        config.setOauthSecret("demo-secret");
        config.setEnvironment(ServerEnvironment.TEST);
        config.setIconResId(app.getApplicationInfo().icon);
        // initialize comes after the key, secret, environment and icon have been set.
        config.initialize(app);
        return app;
    }

    /**
     * Starts the server with the example data and the key and secret demo-key, demo-secret. Also
     * empties the folders FileProvider keeps per authority: each test has folders of its own.
     */
    public static void startServer() throws Exception {
        // Uploads are written under target/received, where ShareActivityTest reads them back.
        ApiServer.start(80, 443, new File("stubs/server/data"), new File("target/received"), "demo-key", "demo-secret");
        // sCache is FileProvider's private static map of path strategies by authority. Clearing it
        // makes the next lookup build them again for the current test's folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Runs the main looper until done holds; fails after 10 s. */
    public static void await(Callable<Boolean> done) throws Exception {
        // The condition is checked first, so one that already holds returns without idling. Each
        // round sleeps 10 ms of real time so background threads can progress, then idles the main
        // looper so their posted results are delivered. The check fails once 10 s have passed.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A ApiResponseListener that keeps the responses it is handed, in order. */
    public static class Responses implements ApiResponseListener {
        public final List<LayarResponse> list = new ArrayList<LayarResponse>();

        @Override
        public void onResponse(LayarResponse response) {
            // Kept in order of arrival.
            list.add(response);
        }

        /** Waits for n responses and returns the last. */
        public LayarResponse await(final int n) throws Exception {
            TestServer.await(() -> list.size() >= n);
            // n counts from 1: await(2) waits for two responses and returns list.get(1).
            return list.get(n - 1);
        }
    }
}
