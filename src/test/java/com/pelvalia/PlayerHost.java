/*
 * Drives the player through one test. before() clears statics, initializes the config again and
 * starts the server. open() starts the activity through the SDK's own entry point and keeps its
 * controller. run() alternates between waiting for the AsyncTask pool and advancing the main
 * looper, and after() tears everything down. The field player is the shared state: open() and
 * close() keep at most one live activity, and the fragment accessors read through it, so they need
 * open() first.
 */
package com.pelvalia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.pelvalia.example.ExampleApplication;
import com.pelvalia.localytics.LocalyticsHelper;
import com.pelvalia.player.PlayerConfig;
import com.pelvalia.player.R;
import com.pelvalia.player.overlay.BaseLayerFragment;
import com.pelvalia.player.overlay.ShareFlags;
import com.pelvalia.sdk.LayarSDK;
import com.pelvalia.sdk.LayarSDKActivity;
import com.pelvalia.sdk.LayarSDKClient;
import com.pelvalia.sdk.LayarSDKFragment;
import com.pelvalia.util.AppServices;
import com.pelvalia.util.OrientationTracker;
import com.pelvalia.util.RequestParams;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Opens the player as a host app does, for tests of whole jobs. A rule of a Robolectric test whose
 * application is the example host app:
 *
 * <pre>
 * &#64;RunWith(RobolectricTestRunner.class)
 * &#64;Config(application = ExampleApplication.class)
 * public class SomeJobTest {
 *     &#64;Rule public final PlayerHost host = new PlayerHost();
 *
 *     &#64;Test public void job() throws Exception {
 *         host.open(null, "citywalk");          // LayarSDK.startLayarActivity(app, client, layer)
 *         host.setLocation(PlayerHost.LAT, PlayerHost.LON);
 *         host.run(3000);                       // 3 s of the main looper's clock
 *         GeoFragment geo = (GeoFragment) host.controller();
 *     }
 * }
 * </pre>
 *
 * Before each test it starts the API server stand-in and resets what the player keeps statically
 * from the test before (services bound to that test's Application, among them the location
 * provider and its location; sticky events; the screenshot flag). After it, it closes the player,
 * whose activity and fragments unregister from the event bus, and ends the analytics session, so
 * that many scenarios run in one JVM. LayarSDK.client is set by each open and taken by the
 * activity. TestServer.await waits for a condition instead of a time.
 */
public final class PlayerHost extends ExternalResource {

    /** Where the example geo layer "citywalk" has its POIs. */
    public static final double LAT = 45.4642, LON = 9.19;

    /**
     * Set in before(). It is public for the tests, and after() uses it to end the session.
     */
    public Application app;
    /**
     * Null while no player is open; activity() and the fragment lookups then throw
     * NullPointerException.
     */
    private ActivityController<LayarSDKActivity> player;

    @Override
    protected void before() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Fails at the start of the test rather than somewhere deep in the player.
        if (!(app instanceof ExampleApplication)) {
            throw new IllegalStateException("needs @Config(application = ExampleApplication.class)");
        }
        // Statics taken from the first Context that asks, cleared so that PlayerConfig.initialize
        // builds them again from this test's Application (the AlarmManager is fetched when null).
        for (Field bound : new Field[] { AppServices.class.getDeclaredField("instance"),
                RequestParams.class.getDeclaredField("instance"), OrientationTracker.class.getDeclaredField("instance"),
                LocalyticsHelper.class.getDeclaredField("alarmManager") }) {
            // These are static fields, so set takes null as the target object; null forces each
            // one to be built again.
            bound.setAccessible(true);
            bound.set(null, null);
        }
        // Must come after the resets, so that what initialize builds is bound to this test's
        // Application.
        PlayerConfig.getInstance().initialize(app);
        de.greenrobot.event.EventBus.getDefault().removeAllStickyEvents();
        ShareFlags.isCapturing = false;
        TestServer.startServer();
    }

    @Override
    protected void after() {
        close();
        LocalyticsHelper.endSession("test", false, app);
    }

    /** Closes the player: pauses, stops and destroys the activity. */
    public void close() {
        // Does nothing when no player is open, so after() also works for tests that never opened
        // one or closed it themselves.
        if (player != null) {
            player.pause().stop().destroy();
            player = null;
        }
    }

    /**
     * Opens the player through LayarSDK.startLayarActivity (scan mode when layer is null) and runs
     * the activity it starts to resumed. A player opened before is closed first.
     */
    public LayarSDKActivity open(LayarSDKClient client, String layer) {
        close();
        LayarSDK.startLayarActivity(app, client, layer);
        // Robolectric records the started intent instead of launching it, so it is taken here and
        // built by hand.
        Intent started = shadowOf(app).getNextStartedActivity();
        // setup() takes the activity through create, start, resume and visible, so the fragments
        // below exist on return.
        player = Robolectric.buildActivity(LayarSDKActivity.class, started).setup();
        return player.get();
    }

    /** Sets the device location through the location manager. */
    public void setLocation(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /**
     * Advances the main looper's clock by millis, 100 ms at a time, each step after the requests
     * running in the background are done (server calls, images).
     */
    public void run(long millis) throws InterruptedException {
        // AsyncTask.THREAD_POOL_EXECUTOR is a ThreadPoolExecutor on Android, which gives access to
        // the active count and the queue.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Steps of 100 ms rounded up: run(250) steps at t = 0, 100 and 200, which moves the clock
        // 300 ms.
        for (long t = 0; t < millis; t += 100) {
            // Waits at most 10 s of real time per step for the pool to be idle with an empty
            // queue, then advances anyway without failing. The 5 ms sleep comes first, so every
            // step lasts at least that long even when the pool is idle.
            long end = System.currentTimeMillis() + 10000;
            do {
                Thread.sleep(5);
            } while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end);
            // Runs the main-thread work that falls due within the 100 ms, which includes the
            // results that background tasks post back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    public LayarSDKActivity activity() {
        return player.get();
    }

    public LayarSDKFragment fragment() {
        return (LayarSDKFragment) activity().getSupportFragmentManager().findFragmentById(R.id.layar_sdk_fragment);
    }

    /** The content fragment: ArFragment or MapFragment. */
    public Fragment content() {
        // The content and controller fragments live in the SDK fragment's child manager, so
        // fragment() must find that fragment first; findFragmentById gives null if it is not
        // added.
        return fragment().getChildFragmentManager().findFragmentById(R.id.layar_content_fragment);
    }

    /** The controller fragment: VisionFragment (scan mode) or GeoFragment. */
    public BaseLayerFragment controller() {
        return (BaseLayerFragment) fragment().getChildFragmentManager().findFragmentById(R.id.layar_controller_fragment);
    }
}
