/*
 * Runs once the seek to the requested start position finishes: it drops the loading dialog and
 * starts the video, reaching VideoActivity through the prepared listener.
 */
package com.pelvalia;

import android.media.MediaPlayer;

class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {

    final VideoPreparedListener preparedListener;

    SeekCompleteListener(VideoPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        preparedListener.videoActivity.removePrepareDialog();
        preparedListener.videoActivity.videoView.start();
    }
}
