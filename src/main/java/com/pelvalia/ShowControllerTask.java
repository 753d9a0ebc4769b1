/*
 * Shows VideoActivity's playback controls for three seconds when run, unless the activity is
 * already finishing.
 */
package com.pelvalia;

class ShowControllerTask implements Runnable {

    final VideoActivity videoActivity;

    ShowControllerTask(VideoActivity videoActivity) {
        this.videoActivity = videoActivity;
    }

    @Override
    public void run() {
        if (videoActivity.isFinishing()) return;
        videoActivity.mediaController.show(3000);
    }

}
