/*
 * When the video reaches its end, playback is stopped and VideoActivity finishes.
 */
package com.pelvalia;

import android.media.MediaPlayer;

class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

    final VideoActivity videoActivity;

    VideoCompletionListener(VideoActivity videoActivity) {
        this.videoActivity = videoActivity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        videoActivity.stopPlayback();
        videoActivity.finish();
    }
}
