/*
 * Once the player is prepared, seeks to the start position from the intent after registering the
 * listeners that start playback when seeking or buffering is done.
 */
package com.pelvalia;

import android.media.MediaPlayer;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final VideoActivity videoActivity;

    VideoPreparedListener(VideoActivity videoActivity) {
        this.videoActivity = videoActivity;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Skips the seek when the view is gone or the activity is finishing.
        if (videoActivity.videoView == null) return;
        if (videoActivity.isFinishing()) return;

        // Make sure that we start at the specified position.
        mp.setOnSeekCompleteListener(new SeekCompleteListener(this));
        mp.setOnInfoListener(new VideoInfoListener(this));
        // Without the extra the position is 0; the long is cast to int for seekTo.
        mp.seekTo((int) videoActivity.getIntent().getLongExtra(VideoActivity.POSITION_EXTRA, 0));
    }
}
