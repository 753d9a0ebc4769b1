package com.pelvalia.localytics;

import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.pelvalia.data.message.MessageManager;
import com.pelvalia.player.Edition;
import com.pelvalia.player.PlayerConfig;

/**
 * Session manager component that hooks on
 * {@link FragmentActivity#onResume()} and
 * {@link FragmentActivity#onPause()} in order to start sessions with
 * Localytics backend
 * 
 */
public class SessionActivity extends FragmentActivity{

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hardware volume keys adjust the media stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Only the start is gated by isSessionEnabled. onPause schedules a close either way.
		if(isSessionEnabled()){
			LocalyticsHelper.startSession(getApplicationContext(), getLayarMode(), "1");
		}
		MessageManager.getInstance().attach(this);
	}
	
	/**
	 * Return current player mode
	 * 
	 * @return "1" for the Layar edition, "0" otherwise
	 */
	private String getLayarMode(){
		boolean isLayarEdition = PlayerConfig.getInstance().getPlayerType() == Edition.LAYAR;
        return isLayarEdition ? "1" : "0";
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The close is deferred rather than immediate, so a resume within the delay cancels it and
		// the same session continues.
		LocalyticsHelper.scheduleSessionClose(this);
		MessageManager.getInstance().clearContext();
	}
	
	protected boolean isSessionEnabled() {
		return true;
	}

}
