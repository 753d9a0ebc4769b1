/*
 * Robolectric tests for the audio and video activities. ShadowMediaPlayer.addMediaInfo registers a
 * duration for each URI so the shadow player can prepare it. The audio tests wait for the
 * background load with TestServer.await, then advance the main looper's clock to drive progress,
 * seeking and completion. The second audio test also blocks the serial AsyncTask executor with a
 * latch to leave the activity during a load. The video test prepares its own player and calls the
 * view's listeners by hand.
 */
package com.pelvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/** The audio and video players, started as an audio or video action starts them. */
@RunWith(RobolectricTestRunner.class)
public class MediaActivityTest {

    /**
     * Each audio test registers this URI with a 125 s duration.
     */
    static final Uri TUNE = Uri.parse("http://localhost/images/citywalk/tune.mp3");

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    @Test
    public void audioPlaysPausesSeeksShowsItsTimesAndClosesAtTheEnd() throws Exception {
        // MediaInfo(125000, 0) gives a duration of 125000 ms and a 0 ms preparation delay, so
        // preparing finishes at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), TUNE),
                new ShadowMediaPlayer.MediaInfo(125000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioActivity.class).setData(TUNE);
        final AudioActivity audio = Robolectric.buildActivity(AudioActivity.class, intent).setup().get();
        TestServer.await(() -> audio.mediaPlayer != null);
        assertTrue(audio.mediaPlayer.isPlaying());
        // 125000 ms is 2 min 5 s, shown as 02:05.
        assertEquals("02:05", audio.durationView.getText().toString());
        assertEquals(125000, audio.timeline.getMax());
        assertEquals(View.VISIBLE, audio.playButton.getVisibility());

        // Advancing the clock 3.2 s moves playback to 3200 ms, which the position view shows as
        // 00:03.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));
        assertEquals("00:03", audio.currentPositionView.getText().toString());
        // Calls the listener as a user's drag to 60000 ms would. Idling the looper afterwards runs
        // any main-thread work the seek posted.
        shadowOf(audio.timeline).getOnSeekBarChangeListener().onProgressChanged(audio.timeline, 60000, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60000, audio.mediaPlayer.getCurrentPosition());
        // The same button toggles between pause and play.
        audio.playButton.performClick();
        assertFalse(audio.mediaPlayer.isPlaying());
        audio.playButton.performClick();
        assertTrue(audio.mediaPlayer.isPlaying());

        // From the 60 s position, 70 s more reaches past the 125 s end, so playback completes and
        // the activity finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(70000));
        assertTrue(audio.isFinishing());
    }

    @Test
    public void leavingTheAudioReleasesItsPlayerAndComingBackLoadsANewOne() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), TUNE),
                new ShadowMediaPlayer.MediaInfo(125000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioActivity.class).setData(TUNE);
        ActivityController<AudioActivity> controller = Robolectric.buildActivity(AudioActivity.class, intent).setup();
        final AudioActivity audio = controller.get();
        TestServer.await(() -> audio.mediaPlayer != null);
        // Kept so its state can be checked after the activity drops its reference.
        MediaPlayer left = audio.mediaPlayer;
        controller.pause().stop();
        // END is the state after release, so stopping the activity released this player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(left).getState());
        controller.restart().resume();
        TestServer.await(() -> audio.mediaPlayer != null);
        assertTrue(audio.mediaPlayer.isPlaying());

        // Left again while the next load still runs (held behind a gate): it ends without a player
        CountDownLatch gate = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        // The activity resumes once, which starts a load that can't run yet, and is left again
        // before the gate opens.
        controller.pause().stop().restart().resume().pause().stop();
        gate.countDown();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Waits until the pool has no running or queued work, so the held load has ended. Idling
        // the looper then delivers any result it posted back.
        TestServer.await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // The load that ended after the activity left did not leave a player behind.
        assertNull(audio.mediaPlayer);
    }

    @Test
    public void videoStartsAtTheGivenPositionWithItsControllerAndEndsWithThePlayback() throws Exception {
        Uri clip = Uri.parse("http://localhost/clip.mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), clip),
                new ShadowMediaPlayer.MediaInfo(30000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).setData(clip)
                .putExtra(VideoActivity.POSITION_EXTRA, 12000L);
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        ShadowVideoView view = shadowOf(video.videoView);
        assertEquals(clip.toString(), view.getVideoURIString());
        // A dialog is already showing before the clip is prepared.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The video view's player, prepared
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(RuntimeEnvironment.getApplication(), clip);
        player.prepare();
        // and the controller anchored, as VideoView does once its player is open (the shadow opens none)
        video.mediaController.setMediaPlayer(video.videoView);
        video.mediaController.setAnchorView(video.videoView);
        // Calling the prepared listener is what makes the activity seek to 12000 ms and start
        // playback, as the next asserts check.
        view.getOnPreparedListener().onPrepared(player);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12000, player.getCurrentPosition());
        assertEquals(ShadowVideoView.START, view.getCurrentVideoState());

        // Two seconds on, the controller is still showing, so it was not hidden at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(video.mediaController.isShowing());

        // Completing playback stops the view and finishes the activity.
        view.getOnCompletionListener().onCompletion(player);
        assertEquals(ShadowVideoView.STOP, view.getCurrentVideoState());
        assertTrue(video.isFinishing());
    }
}
