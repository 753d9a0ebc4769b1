/*
 * Animation listener that acts only when the animation ends: it sets the view GONE and then tells
 * the view it is hidden.
 */
package com.pelvalia.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the audio player view once its hide animation ends.
 */
class HideAnimationListener implements Animation.AnimationListener {
	final AudioPlayerView view;

	HideAnimationListener(AudioPlayerView view) {
		this.view = view;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		view.setVisibility(View.GONE);
		// Runs after the visibility change, so whatever notifyHidden reaches already sees the view
		// gone.
		view.notifyHidden();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
