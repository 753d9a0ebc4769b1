/*
 * Feeds a Player's frames into an OpenGL texture owned by a native object. initialize must come
 * first with a GL texture id: it builds a SurfaceTexture and gives its Surface to the player. Each
 * update then latches the newest frame and hands native code the frame's transform combined with a
 * vertical flip; reset drops the SurfaceTexture, so update does nothing until initialize runs
 * again. Video size changes from the player go to native code, with half the width in split-alpha
 * mode.
 */
package com.pelvalia.core.rendering.opengl;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.opengl.Matrix;
import android.view.Surface;

import com.pelvalia.core.model.Player;
import com.pelvalia.core.model.VideoSource;
import com.pelvalia.util.DeviceQuirks;

@TargetApi(14)
public class VideoTexture implements OnVideoSizeChangedListener, VideoSource {

	private static final String TAG = VideoTexture.class.getSimpleName();

	private final long ptr;

	private Player player;
	private SurfaceTexture surfaceTexture;
	/**
	 * Built in the constructor to map texture y to 1 - y: y 0 becomes 1 and y 1 becomes 0.
	 */
	private float[] flipMatrix = new float[16];
	private float[] transformMatrix = new float[16];
	private float[] textureMatrix = new float[16];

	private boolean prepared;
	private boolean playing;
	private boolean finished;
	private boolean failed;

	private boolean splitAlpha;

	private boolean visible = false;

	public VideoTexture(String url, boolean looping, boolean nativeTexture) {
		this(new Player(url, looping), nativeTexture);
	}

	public VideoTexture(Player player, boolean nativeTexture) {
		this.player = player;
		this.player.setOnVideoSizeChangedListener(this);

		ptr = alloc(player, nativeTexture);

		Matrix.setIdentityM(flipMatrix, 0);
		Matrix.translateM(flipMatrix, 0, 0.0f, 1.0f, 0.0f);
		Matrix.scaleM(flipMatrix, 0, 1.0f, -1.0f, 1.0f);
	}

	@Override
	protected void finalize() { 
		delete(ptr);
	}

	public void destroy() {
		player.close();
		destroy(ptr);
	}
	
	public void reset() {
		surfaceTexture = null;
		reset(ptr);
	}

	public void play() {
		play(ptr);
	}

	public void setSplitAlpha(boolean splitAlpha) {
		this.splitAlpha = splitAlpha;
		setSplitAlpha(ptr, splitAlpha);
	}
	
	public boolean hasSplitAlpha() {
		return splitAlpha;
	}

	protected void initialize(int textureId) {
		if (!DeviceQuirks.legacyDevice) {
			surfaceTexture = new SurfaceTexture(textureId);
			player.setSurface(new Surface(surfaceTexture));
		}
	}

	protected void update() {
		if (DeviceQuirks.legacyDevice || surfaceTexture == null) return;

		// updateTexImage works only on the thread holding the GL context the texture belongs to.
		surfaceTexture.updateTexImage();
		surfaceTexture.getTransformMatrix(transformMatrix);
		Matrix.multiplyMM(textureMatrix, 0, transformMatrix, 0, flipMatrix, 0);
		setTextureMatrix(ptr, textureMatrix);
	}


	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		if (splitAlpha) {
			// Split-alpha frames count as two halves across the width, so 1280x720 is reported as
			// 640x720.
			setSize(ptr, width / 2, height);
		} else {
			setSize(ptr, width, height);	
		}		
	}
	
    private native long alloc(Player player, boolean nativeTexture);
    private native void delete(long ptr);
    private native void reset(long ptr);
    private native void destroy(long ptr);
    private native void setTextureMatrix(long ptr, float[] matrix);
    private native void setSize(long ptr, int width, int height);
    private native void play(long ptr);
    private native void setSplitAlpha(long ptr, boolean splitAlpha);

}
