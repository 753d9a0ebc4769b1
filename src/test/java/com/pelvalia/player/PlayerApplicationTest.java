/*
 * Starts the player through a host-app subclass of PlayerApplication and checks the PlayerConfig
 * singleton it fills in. Robolectric's @Config makes HostApp the test application and runs its
 * onCreate before the test. A second HostApp with no key shows that onCreate refuses to start.
 * isLayarInstalled is then checked against the shadow package manager.
 */
package com.pelvalia.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A host app's PlayerApplication subclass starting the player. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PlayerApplicationTest.HostApp.class)
public class PlayerApplicationTest {

    /** As a host app subclasses it. */
    public static class HostApp extends PlayerApplication {
        /**
         * Not final, so the anonymous subclass below can clear it; getOauthSecret follows it, so a
         * null key means both key and secret are missing.
         */
        String key = "demo-key";

        @Override
        protected String getOauthKey() {
            return key;
        }

        @Override
        protected String getOauthSecret() {
            return key == null ? null : "demo-secret";
        }

        @Override
        protected String getPlayerId() {
            return "host-player";
        }
    }

    @Test
    public void startConfiguresThePlayerAndRefusesWithoutKeyAndSecret() {
        PlayerConfig config = PlayerConfig.getInstance();
        try {
            assertTrue(config.isInitialized());
            assertEquals("demo-key", config.getOauthKey());
            assertEquals("host-player", config.getPlayerToken());
            assertEquals(ServerEnvironment.RELEASE.apiHost, config.getApiHost());
            assertTrue(config.getUserAgent(), config.getUserAgent().contains(" LayarPlayer/8.4.2 Android/"));

            // The instance initializer runs before onCreate is called, and attachBaseContext gives
            // this extra application a context.
            HostApp noKey = new HostApp() {
                {
                    key = null;
                    attachBaseContext(RuntimeEnvironment.getApplication());
                }
            };
            try {
                noKey.onCreate();
                fail("started without key and secret");
            } catch (IllegalStateException expected) {
            }
        } finally {
            // PlayerConfig is reached through getInstance, so key, secret and token are put back
            // whether or not the checks above pass.
            config.setOauthKey("demo-key");
            config.setOauthSecret("demo-secret");
            config.setPlayerToken(null);
        }

        Context context = RuntimeEnvironment.getApplication();
        // isLayarInstalled is false until a package named com.pelvalia is registered with the
        // shadow package manager, then true.
        assertFalse(PlayerApplication.isLayarInstalled(context));
        PackageInfo layar = new PackageInfo();
        layar.packageName = "com.pelvalia";
        shadowOf(context.getPackageManager()).installPackage(layar);
        assertTrue(PlayerApplication.isLayarInstalled(context));
    }
}
