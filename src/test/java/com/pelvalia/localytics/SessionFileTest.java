/*
 * Tests of LocalyticsHelper sessions. Start, events and close are written as YAML-like files under
 * files/localytics/0, and an upload to TestServer removes them. Before each test, the one static
 * session left open is ended. uploading() reads SessionManager.uploadStarted under the class lock.
 * The tests wait for it to turn false before going on, because an upload that startSession began
 * would otherwise take the session.
 */
package com.pelvalia.localytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pelvalia.TestServer;
import com.pelvalia.player.PlayerConfig;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionFileTest {

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /** Screens of earlier tests in this JVM (SessionActivity) leave the one static session open. */
    @Before
    public void closeTheSessionLeftOpen() {
        LocalyticsHelper.endSession("1", false, RuntimeEnvironment.getApplication());
    }

    @Test
    public void sessionEventsAndCloseAreWritten() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The OAuth key and secret are set before initialize.
        PlayerConfig.getInstance().setOauthKey("key");
        PlayerConfig.getInstance().setOauthSecret("secret");
        PlayerConfig.getInstance().initialize(app);

        LocalyticsHelper.startSession(app, "0", "1");
        String sessionId = LocalyticsHelper.getSessionId();
        // The upload that the start began would take the session once it is closed.
        TestServer.await(() -> !uploading());
        LocalyticsHelper.logMenuClick("demo", "share");
        LocalyticsHelper.endSession("1", false, app);

        File dir = new File(app.getFilesDir(), "localytics/0");
        // s_ holds the start event (se) and the events that follow, c_ holds the close event (sc),
        // and closeState holds sct.
        String session = read(new File(dir, "s_" + sessionId));
        assertTrue(session, session.startsWith("- et: se\n  data:\n   su: \"" + sessionId + "\"\n"));
        assertTrue(session, session.contains("   appid: \"" + app.getPackageName() + "\"\n"));
        // au carries "0", the first value passed to startSession, which also names the
        // localytics/0 directory.
        assertTrue(session, session.contains("- et: ui\n  data:\n   au: \"0\"\n"));
        assertTrue(session, session.contains("   n: \"menu_click\"\n"));
        assertTrue(session, session.contains("   ev: \"demo\"\n") && session.contains("   es: \"share\"\n"));
        assertTrue(read(new File(dir, "c_" + sessionId)).startsWith("- et: sc\n  data:\n   su: \"" + sessionId + "\"\n"));
        assertEquals("   sct: \"1\"\n", read(new File(dir, "closeState")));
    }

    private static boolean uploading() {
        synchronized (SessionManager.class) {
            return SessionManager.uploadStarted;
        }
    }

    @Test
    public void endedSessionIsUploadedAndItsFileRemoved() throws Exception {
        Application app = TestServer.start();
        LocalyticsHelper.startSession(app, "0", "1");
        String sessionId = LocalyticsHelper.getSessionId();
        TestServer.await(() -> !uploading());
        // Passing true, unlike the other test, leads to the upload that the next line waits for.
        LocalyticsHelper.endSession("1", true, app);
        TestServer.await(() -> !uploading());

        // After the upload only the closeState and last_session_id files may remain.
        assertEquals(0, new File(app.getFilesDir(), "localytics/0").list((dir, name) -> !name.equals("closeState")
                && !name.equals("last_session_id")).length);
        boolean received = false;
        // The server stores received bodies under target/received/analytics/0. Earlier tests may
        // have left uploads there, so the results are ORed over all files.
        for (File upload : new File("target/received/analytics/0").listFiles()) {
            String body = read(upload);
            received |= body.startsWith("- et: se\n  data:\n   su: \"" + sessionId + "\"\n")
                    && body.contains("- et: sc\n  data:\n   su: \"" + sessionId + "\"\n");
        }
        assertTrue(received);
    }
}
