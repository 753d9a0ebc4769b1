/*
 * Toggles AudioActivity's media player between playing and paused and swaps the button icon to
 * match the new state.
 */
package com.pelvalia;

import android.view.View;
import android.view.View.OnClickListener;

/** 
 * Play/Pause button click listener
 */
class PlayPauseClickListener implements OnClickListener {

    final AudioActivity audioActivity;

    PlayPauseClickListener(AudioActivity audioActivity) {
        this.audioActivity = audioActivity;
    }

    @Override
    public void onClick(View v) {
        // Until a player exists the tap is ignored.
        if (audioActivity.mediaPlayer == null) return;

        if (audioActivity.mediaPlayer.isPlaying()) {
            audioActivity.mediaPlayer.pause();
            // While paused the button shows the play icon, and while playing the pause icon.
            audioActivity.playButton.setImageResource(android.R.drawable.ic_media_play);
        }
        else {
            audioActivity.mediaPlayer.start();
            audioActivity.handler.post(audioActivity.progressUpdater); // resume counters updates
            audioActivity.playButton.setImageResource(android.R.drawable.ic_media_pause);
        }
    }
}
