/*
 * Wraps an Android MediaPlayer for one URL and reports its lifecycle to a native object held by
 * ptr, and to an optional PlayerListener. The surface and the size listener may be set before or
 * after open: they are stored and applied to the MediaPlayer that open creates. open starts
 * asynchronous preparation, and readiness, buffering, completion and errors come back through the
 * listener methods this class implements. close releases the MediaPlayer, after which play, pause
 * and seeking do nothing, while finalize frees the native object.
 */
package com.pelvalia.core.model;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.util.Log;
import android.view.Surface;

import com.pelvalia.util.DeviceQuirks;

import java.io.IOException;

public class Player implements OnCompletionListener, OnErrorListener, OnInfoListener, OnPreparedListener {
	
	private static final String TAG = Player.class.getSimpleName();
	
	private final String url;
	/**
	 * Native handle from alloc; it also holds the looping flag, which open and onCompletion read
	 * back.
	 */
	private final long ptr;
		
	private OnVideoSizeChangedListener onVideoSizeChangedListener;
	private MediaPlayer mediaPlayer;
	private Surface surface;
	private PlayerListener playerListener;
		
	public Player(String url) {
		this(url, false);
	}
	
	public Player(String url, boolean isLooping) {
		Log.d(TAG, "Creating player for: " + url);
		this.url = url;
		this.ptr = alloc();
		setLooping(this.ptr, isLooping);
	}
	
	public void setPlayerListener(PlayerListener playerListener) {
		this.playerListener = playerListener;
	}
	
	@Override
	protected void finalize() {
		delete(ptr);
	}

	public void setSurface(Surface surface) {
		Log.d(TAG, "setSurface()");
		this.surface = surface;
		if (mediaPlayer != null) {
			mediaPlayer.setSurface(surface);
		}
	}
	
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
		this.onVideoSizeChangedListener = l;
		
		if (mediaPlayer != null) {
			mediaPlayer.setOnVideoSizeChangedListener(l);
		}		
	}
	
	public void open() {
		// Below API 14, or on a device flagged legacy, no MediaPlayer is made, and failure goes to
		// the native object and the listener at once.
		if (VERSION.SDK_INT >= VERSION_CODES.ICE_CREAM_SANDWICH && !DeviceQuirks.legacyDevice) {
			mediaPlayer = new MediaPlayer();							
			try {							
				mediaPlayer.setOnPreparedListener(this);
				
				mediaPlayer.setOnInfoListener(this);
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setOnErrorListener(this);
				
				if (onVideoSizeChangedListener != null) {
					mediaPlayer.setOnVideoSizeChangedListener(onVideoSizeChangedListener);
				}
				
				boolean isLooping = isLooping(ptr);
				mediaPlayer.setLooping(isLooping);
				mediaPlayer.setDataSource(url);
				// Returns at once; success arrives later in onPrepared.
				mediaPlayer.prepareAsync();
			} catch (IOException e) {
				Log.e(TAG, "Failed to open media player", e);
				// Only the native object hears of this failure; mediaPlayer stays set, so the
				// surface step below still runs.
				playerOpeningFailed(ptr);
			}				

			if (mediaPlayer != null && surface != null) {
				mediaPlayer.setSurface(surface);
			}
		} else {
			playerOpeningFailed(ptr);
			if (playerListener != null) {
				playerListener.onFailed();
			}
		} 
	}
	
	public void close() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	public void play() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
			if (playerListener != null) {
				playerListener.onStarted();
			}
		}
	}
	
	public void pause() {
		if (mediaPlayer != null) {
			try {
				// Pausing in a state MediaPlayer rejects, such as before preparation ends, is
				// logged instead of thrown.
				mediaPlayer.pause();
			} catch (IllegalStateException e) {
				Log.e(TAG, "MediaPlayer in bad state", e);
			}
		}
	}

	public void stop() {		
	}
	

	public long currentMediaTime() {
		if (mediaPlayer != null) {
			return mediaPlayer.getCurrentPosition();	
		}
		// Position is in milliseconds; -1 means no MediaPlayer is open.
		return -1;
	}
	
	public boolean canSetMediaTime() {
		return true;
	}
	
	public void setMediaTime(long mediaTime) {
		if (mediaPlayer != null) {
			mediaPlayer.seekTo((int)mediaTime);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		playerOpeningSucceeded(ptr);					
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Buffering start and end map to stalled and resumed; true marks those as handled, and
		// other codes return false.
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			playerResumed(ptr);
			return true;
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			playerStalled(ptr);
			return true;
		}
		return false;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (!isLooping(ptr)) {
			playerEnded(ptr);
			if (playerListener != null) {
				playerListener.onEnded();
			}
		} else {
			// Looping restart is done by hand: seek to 0, then pause and play, so the listener
			// gets onStarted again.
			mediaPlayer.seekTo(0);
			pause();
			play();
		}		
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		playerFailed(ptr);
		if (playerListener != null) {
			playerListener.onFailed();
		}
		// Returning false makes MediaPlayer go on to call onCompletion, which ends or restarts
		// playback as above.
		return false;
	}	
	
	private native long alloc();
	private native void delete(long objPtr);
	private native void destroy(long objPtr);
	private native void playerOpeningFailed(long ptr);
	private native void playerOpeningSucceeded(long ptr);
	private native void playerStalled(long ptr);
	private native void playerResumed(long ptr);
	private native void playerEnded(long ptr);
	private native void playerFailed(long ptr);

	private native void setLooping(long objPtr, boolean loop);
	private native boolean isLooping(long objPtr);
}
