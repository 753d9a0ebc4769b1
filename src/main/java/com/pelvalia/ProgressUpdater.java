/*
 * A self-rescheduling Runnable that reads AudioActivity's player, timeline, position view,
 * buffered position and handler. It posts itself again only while playback is running, so once
 * playback pauses or the player is null it stops, and something must post it again to resume. For
 * example, at 83500 ms sec is 83 and the text reads 01:23.
 */
package com.pelvalia;

import android.view.View;

/**
 * While the audio plays, moves the timeline (secondary progress: the buffered position) and the
 * mm:ss position text, then runs again after 500 ms.
 */
class ProgressUpdater implements Runnable {
	final AudioActivity activity;

	ProgressUpdater(AudioActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.mediaPlayer != null && activity.mediaPlayer.isPlaying()) {
			int current = activity.mediaPlayer.getCurrentPosition();
			activity.timeline.setProgress(current);
			activity.timeline.setSecondaryProgress(activity.bufferedPosition);
			int sec = current / 1000;
			activity.currentPositionView.setText(String.format("%02d:%02d", (sec / 60), (sec % 60)));
			activity.currentPositionView.setVisibility(View.VISIBLE);
			activity.handler.postDelayed(this, 500);
		}
	}
}
