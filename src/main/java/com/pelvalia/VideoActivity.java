/*
 * Plays the video at the intent's data URI in a VideoView with a MediaController. The first
 * onStart sets the URI, shows the loading dialog with id 0 and installs VideoPreparedListener,
 * whose helpers seek to the start position, then remove the dialog and start playback. Cancelling
 * the dialog, reaching the end of the video or destroying the activity stops playback.
 */
package com.pelvalia;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import com.pelvalia.localytics.SessionActivity;
import com.pelvalia.player.R;

/**
 * This activity plays the video given by the intent data.
 */
public class VideoActivity extends SessionActivity implements DialogInterface.OnCancelListener {

	/** Tag under which you can debug events in this class. */
    private static final String TAG =  VideoActivity.class.getSimpleName();
	/**
	 * Resolves to "VideoActivity:position"; callers put a long millisecond offset here, which
	 * VideoPreparedListener passes to seekTo.
	 */
	public static final String POSITION_EXTRA  =  TAG + ":position";

	VideoView videoView;
	MediaController mediaController;

	// Makes sure that we only tell the system to play the video once.
	private boolean playbackStarted = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setContentView(R.layout.layar_activity_video);

		videoView = (VideoView) findViewById(R.id.video);
		videoView.setOnCompletionListener(new VideoCompletionListener(this));

		mediaController = new MediaController(this, false);
		videoView.setMediaController(mediaController);
    }

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs again after every stop; the flag keeps the URI from being set again, which
		// would restart loading and show a second dialog.
		if (!playbackStarted) {
			playbackStarted = true;
			videoView.setVideoURI(getIntent().getData());
			showDialog(0);
			videoView.setOnPreparedListener(new VideoPreparedListener(this));
		}
	}

	/**
	 * Removes the (prepare) dialog, ignoring any exception thrown while doing so.
	 */
	final void removePrepareDialog() {
		try {
			// Called from seek completion, buffering end and cancel, so it may run when the dialog
			// is already gone.
			removeDialog(0);
		} catch (Exception ignored) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Posted through the video view: the controller is attached to a window only once shown, and
		// a view that is not attached holds its posts back until it is.
		videoView.postDelayed(new ShowControllerTask(this), 2000);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0:
			// Cancelling this dialog, for example with back, reaches onCancel below, which stops
			// playback.
			ProgressDialog prepareDialog = new ProgressDialog(this);
			prepareDialog.setMessage(getText(R.string.video_loading));
			prepareDialog.setOnCancelListener(this);

			return prepareDialog;
		default:
			return null;
		}
	}

	// Dialog.OnCancelListener methods

	public void onCancel(DialogInterface dialog) {
		removePrepareDialog();
		
		stopPlayback();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		stopPlayback();
	}

	@Override
	protected void onPause() {

		// Pausing the view keeps the video from playing while the activity is not in front.
		videoView.pause();

		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// always treat the configuration as landscape
		newConfig.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Forcing landscape before super means the activity handles a landscape configuration
		// whatever the device reports.
		super.onConfigurationChanged(newConfig);

		// The controller lays itself out again for the new screen size.
		if (mediaController != null)
			mediaController.requestLayout();
	}

	final void stopPlayback() {
	    // Shared by onCancel, onDestroy and the completion listener; failures are only logged so
	    // teardown continues.
	    try {
	    	if (videoView != null)
	    		videoView.stopPlayback();
	    	if (mediaController != null)
	    		mediaController.hide();
	    } catch (Exception e) {
			Log.e(TAG, "stop playback failed", e);
	    }

	}

}
