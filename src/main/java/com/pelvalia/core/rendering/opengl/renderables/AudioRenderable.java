/*
 * Plays audio for a POI through a Player whose native peer draws optional play and pause icons and
 * a throbber. The constructor reads looping, controls and autoplay settings from poi.object, so
 * poi and its object must be non-null. Taps toggle playback through native play and pause, based
 * on the native playing state, and the PlayerListener callbacks do nothing. destroy only releases
 * the player's MediaPlayer.
 */
package com.pelvalia.core.rendering.opengl.renderables;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.MotionEvent;

import com.pelvalia.core.model.Player;
import com.pelvalia.core.model.PlayerListener;
import com.pelvalia.core.rendering.PickResult;
import com.pelvalia.core.rendering.Renderable;
import com.pelvalia.core.rendering.opengl.shaders.GenericShaderManager;
import com.pelvalia.data.POI;
import com.pelvalia.player.R;
import com.pelvalia.player.rendering.DestroyableRenderable;
import com.pelvalia.player.rendering.ImageTexture;
import com.pelvalia.player.rendering.RenderableManager;

public class AudioRenderable implements PlayerListener, DestroyableRenderable {

	private static final String TAG = AudioRenderable.class.getSimpleName();
	
	private final long ptr;
	private Player player;

	private boolean touchEnabled = true;
	private boolean fullscreenEnabled = true;
	private float touchDownX;
    private float touchDownY;
    private boolean touchMoved = false;
	
	public AudioRenderable(Context context, POI poi, String filename, RenderableManager renderableManager, GenericShaderManager shaderManager) {

		player = new Player(filename, poi.object.loopPlayback);
		player.setPlayerListener(this);
		
		Renderable playIcon = null;
		Renderable pauseIcon = null;
		Renderable throbber = null;

		// Touch is enabled only with playback controls, since the icons are created only then.
		touchEnabled = poi.object.showPlaybackControls;
		fullscreenEnabled = poi.object.allowFullscreenPlayback;
		if (poi.object.showPlaybackControls) {		
			Bitmap playBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.layar_audio_play);
			Bitmap pauseBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.layar_audio_pause);
			playIcon = RenderableManager.createRenderable(new ImageTexture(playBitmap), shaderManager);
			pauseIcon = RenderableManager.createRenderable(new ImageTexture(pauseBitmap), shaderManager);
			throbber = renderableManager.getThrobberRenderable();
		}
		// Without playback controls, the icons and the throbber are passed as null, with no preview.
		ptr = alloc(player, shaderManager, playIcon, pauseIcon, throbber, poi.object.showPlaybackControls, poi.object.autoPlayback);
	}
	
	@Override
	public void destroy() {
		player.close();
	}
	
	@Override
	public void reset() {
	}
	
	@Override
	public boolean isTouchSupported() {
		return touchEnabled;
	}
	
	@Override
	public boolean handleTouch(MotionEvent event, PickResult pick) {
		Log.d(TAG, "handleTouch");
		
		// A second finger marks the gesture as moved, so its later ACTION_UP does not toggle until
		// a fresh ACTION_DOWN.
		if (event.getPointerCount() > 1) {
			Log.d(TAG, "multiple fingers");
			touchMoved = true;
			return false; // Not interested if there is more than 1 finger on the screen
		}
		
		// The mask strips the pointer index bits, leaving only the action type.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = event.getX();
			touchDownY = event.getY();
			touchMoved = false;
			break;
		case MotionEvent.ACTION_UP:
			if (!touchMoved) {
				Log.d(TAG, "Action UP");
				// The native object, not this class, keeps the playing state that picks the toggle
				// direction.
				if (isPlaying(ptr)) {
					pause(ptr);
				} else {
					play(ptr);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!touchMoved) {
				float dx = Math.abs(event.getX() - touchDownX);
				float dy = Math.abs(event.getY() - touchDownY);
				// 20-pixel slop: down at (100,100) then a move to (115,121) gives dy 21, so the
				// later lift is not a tap.
				if (dx > 20 || dy > 20) {
					touchMoved = true;
				}
			}
			break;
		default:
			break;    
		}
		
		
		// Always false, even after a toggle, so the event is never consumed here.
		return false;
	}
	
	@Override
	public void onStarted() {		
	}
	
	@Override
	public void onFailed() {		
	}
	
	@Override
	public void onEnded() {		
	}	
	
	private native long alloc(Player player, GenericShaderManager shaderManager, Renderable playIcon, Renderable pauseIcon, Renderable throbber, boolean hasPreview, boolean playWhenVisible);

	private native boolean isPlaying(long objPtr);
	private native void play(long objPtr);
	private native void pause(long objPtr);
}
