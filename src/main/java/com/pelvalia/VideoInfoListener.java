/*
 * Watches player info events and, when buffering ends, removes the loading dialog and starts the
 * video; returning true marks every info event as handled.
 */
package com.pelvalia;

import android.media.MediaPlayer;

class VideoInfoListener implements MediaPlayer.OnInfoListener {

    final VideoPreparedListener preparedListener;

    VideoInfoListener(VideoPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {

        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            preparedListener.videoActivity.removePrepareDialog();
            preparedListener.videoActivity.videoView.start();
        }
        return true;
    }
}
