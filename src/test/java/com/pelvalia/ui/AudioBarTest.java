/*
 * Follows the audio bar through a whole playback on the citywalk layer, using Robolectric's shadow
 * media player and main-looper clock. Media info for the tune's URL is registered before the layer
 * opens, so the player reports a 125 s length. The test drives the bar by clicking its button and
 * calling its seek listener, and moves playback along by advancing the looper.
 */
package com.pelvalia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.pelvalia.PlayerHost;
import com.pelvalia.Screen;
import com.pelvalia.TestServer;
import com.pelvalia.example.ExampleApplication;
import com.pelvalia.player.R;
import com.pelvalia.sdk.RecordingClient;

import java.io.IOException;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The audio bar of a geo layer, opened by a POI's audio action. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class AudioBarTest {

    @Rule
    public final PlayerHost host = new PlayerHost();

    @Test
    public void playsPausesSeeksAndClosesAtTheEndOrOnAnErrorAndSkipsAnActionOutOfRange() throws Exception {
        DataSource tune = DataSource.toDataSource(host.app, Uri.parse("http://localhost/images/citywalk/tune.mp3"));
        // 125000 ms gives the 02:05 duration text and the timeline's maximum.
        ShadowMediaPlayer.addMediaInfo(tune, new ShadowMediaPlayer.MediaInfo(125000, 0));
        new RecordingClient().open(host, "citywalk");
        final AudioPlayerView bar = (AudioPlayerView) host.activity().findViewById(R.id.audio_view);
        // This action is out of its range, so the bar stays gone.
        Screen.clickAction(host, "cw6", "Splash"); // 950 m away, and its range is 50 m
        assertEquals(View.GONE, bar.getVisibility());

        Screen.clickAction(host, "cw2", "Listen");
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The player field is set some time after the click, so the test waits for it.
        TestServer.await(() -> bar.player != null);
        assertTrue(bar.player.isPlaying());
        assertEquals("02:05", bar.durationText.getText().toString());
        assertEquals(125000, bar.timeline.getMax());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // Three seconds of looper time move the timeline to 3000, so its progress follows playback
        // in milliseconds.
        assertEquals(3000, bar.timeline.getProgress());

        bar.playButton.performClick();
        assertFalse(bar.player.isPlaying());
        bar.playButton.performClick();
        assertTrue(bar.player.isPlaying());
        // The seek is replayed as a drag would send it: start tracking, a user change to 60000 ms,
        // stop tracking; after the looper idles, the player is at 60 s.
        TimelineChangeListener seek = (TimelineChangeListener) shadowOf(bar.timeline).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(bar.timeline);
        seek.onProgressChanged(bar.timeline, 60000, true);
        seek.onStopTrackingTouch(bar.timeline);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60, bar.player.getCurrentPosition() / 1000);
        assertEquals(View.VISIBLE, bar.playButton.getVisibility());

        // From 60 s, another 66 s passes the end of the 125 s track, so the bar hides and drops
        // its player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(66000));
        assertEquals(View.GONE, bar.getVisibility());
        assertNull(bar.player);

        // A source that throws brings up the audio error dialog; pressing its positive button
        // leaves the bar hidden.
        ShadowMediaPlayer.addException(tune, new IOException("unreachable"));
        Screen.clickAction(host, "cw2", "Listen");
        String error = host.app.getString(R.string.audio_error);
        TestServer.await(() -> Screen.dialogWith(error) != null);
        Screen.press((AlertDialog) Screen.dialogWith(error), AlertDialog.BUTTON_POSITIVE);
        assertEquals(View.GONE, bar.getVisibility());
    }
}
