/*
 * Example host app (the host's part only): the Application a host declares in its manifest, as
 * PlayerApplication asks. It gives the player its key and secret, points the TEST environment at
 * the API server stand-in on this machine (stubs/server) and loads the renderer stand-in
 * (stubs/native). ExampleHostRun starts it under Robolectric; README.md, section Start, tells how.
 */
package com.pelvalia.example;

import android.content.Context;

import com.pelvalia.NativeLibraries;
import com.pelvalia.player.PlayerApplication;
import com.pelvalia.player.ServerEnvironment;

/**
 * Only onCreate does any work here; the three getters return constants, so every run gets the same
 * key, secret and environment.
 */
public class ExampleApplication extends PlayerApplication {

    @Override
    public void onCreate() {
        // The TEST environment reads its host from here when the player initializes.
        getSharedPreferences("test", Context.MODE_PRIVATE).edit().putString("host", "localhost").commit();
        // The preference is written first, and with commit, which stores it synchronously, so it
        // is already in place when super.onCreate runs; writing it after this call would leave it
        // missing while the player initializes.
        super.onCreate();
        // System.load of this class loader's copy, before any player class loads the library.
        NativeLibraries.load();
    }

    @Override
    protected String getOauthKey() {
        // The same constant key on every call.
        return "demo-key";
    }

    @Override
    protected String getOauthSecret() {
        return "demo-secret";
    }

    @Override
    protected ServerEnvironment getEnvironment() {
        // TEST is the environment whose host comes from the "host" preference written at the start
        // of onCreate.
        return ServerEnvironment.TEST;
    }
}
