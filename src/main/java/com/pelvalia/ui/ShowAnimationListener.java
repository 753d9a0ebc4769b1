/*
 * Animation listener that acts only at the end: it calls notifyShown and leaves visibility alone,
 * unlike the hide listener.
 */
package com.pelvalia.ui;

import android.view.animation.Animation;

/**
 * Reports the audio player view shown once its show animation ends.
 */
class ShowAnimationListener implements Animation.AnimationListener {
	final AudioPlayerView view;

	ShowAnimationListener(AudioPlayerView view) {
		this.view = view;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		view.notifyShown();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
