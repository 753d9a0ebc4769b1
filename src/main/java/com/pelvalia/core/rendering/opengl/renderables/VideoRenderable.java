/*
 * Shows a Player's video through a VideoTexture, with an optional play icon and throbber drawn by
 * a native peer. Player callbacks keep the playing and failed flags that touch handling reads: a
 * tap on a stopped video starts it in place when a preview exists, and a tap on a playing or
 * failed one opens VideoActivity at the current position. Playback and fullscreen events go to the
 * EventBus, with the first start and each fullscreen switch reported once. onRenderableLoaded
 * swaps in a preview renderable for key 1.
 */
package com.pelvalia.core.rendering.opengl.renderables;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;

import com.pelvalia.VideoActivity;
import com.pelvalia.core.model.Player;
import com.pelvalia.core.model.PlayerListener;
import com.pelvalia.core.rendering.PickResult;
import com.pelvalia.core.rendering.Renderable;
import com.pelvalia.core.rendering.opengl.VideoTexture;
import com.pelvalia.core.rendering.opengl.shaders.GenericShaderManager;
import com.pelvalia.data.POI;
import com.pelvalia.player.EventBus;
import com.pelvalia.player.R;
import com.pelvalia.player.events.FullscreenEvent;
import com.pelvalia.player.events.VideoPlaybackEvent;
import com.pelvalia.player.rendering.DestroyableRenderable;
import com.pelvalia.player.rendering.ImageTexture;
import com.pelvalia.player.rendering.RenderableCallback;
import com.pelvalia.player.rendering.RenderableManager;

/**
 * Renders a video texture with an optional play icon and can switch to
 * fullscreen playback on touch.
 */
public class VideoRenderable implements PlayerListener, DestroyableRenderable, RenderableCallback {

    private static final String TAG = VideoRenderable.class.getSimpleName();

    /**
     * Native peer handle, freed only in finalize.
     */
    private final long ptr;

    private Player player;
    private VideoTexture videoTexture;
    private boolean playing;
    private String url;
    private POI poi;
    private boolean fullscreenRequested;
    private Context context;
    private boolean failed;
    private boolean ended;
    private boolean hasPreview = true;
    private boolean fullscreenEnabled = true;

    private float touchDownX;
    private float touchDownY;
    private boolean touchMoved = false;

    // Playback event is posted only for the first start
    private boolean firstStart = true;

    /**
     * poi or poi.object may be null. The defaults then are no looping, throbber shown, play when
     * visible, and preview and fullscreen enabled.
     */
    public VideoRenderable(Context context, POI poi, String filename, RenderableManager renderableManager, GenericShaderManager shaderManager) {

        boolean looping = false;
        boolean hasThrobber = true;
        boolean playWhenVisible = true;
        if ((poi != null) && (poi.object != null)) {
            looping = poi.object.loopPlayback;
            hasThrobber = poi.object.showLoadingIndicator;
            playWhenVisible = poi.object.autoPlayback;
            this.hasPreview = poi.object.showPlaybackControls;
            this.fullscreenEnabled = poi.object.allowFullscreenPlayback;
        }

        player = new Player(filename, looping);
        player.setPlayerListener(this);
        videoTexture = new VideoTexture(player, true);

        Bitmap playBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.layar_video_play);
        // The bitmap is always decoded but wrapped only with a preview; the same icon fills both
        // the play and pause slots of alloc.
        Renderable playIcon = hasPreview ? RenderableManager.createRenderable(new ImageTexture(playBitmap), shaderManager) : null;

        // With a throbber, it is fetched twice to fill both the play and pause throbber slots.
        ptr = alloc(player, videoTexture, shaderManager, playIcon, playIcon, hasThrobber ? renderableManager.getThrobberRenderable() : null,
            hasThrobber ? renderableManager.getThrobberRenderable() : null, playWhenVisible);

        // Kept for openFullscreen, which builds the activity intent and events from them.
        this.context = context;
        this.poi = poi;
        this.url = filename;
    }

    @Override
    protected void finalize() {
        delete(ptr);
    }

    @Override
    public void destroy() {
        player.close();
        // videoTexture.destroy closes the same player again; the second close finds mediaPlayer
        // null and does nothing.
        videoTexture.destroy();
    }

    @Override
    public void reset() {
        videoTexture.reset();
    }

    @Override
    public void onRenderableLoaded(int key, Renderable renderable) {
        // Other keys are ignored.
        if (key == 1) {
            setPreviewRenderable(ptr, renderable);
        }
    }

    @Override
    public boolean isTouchSupported() {
        // Touch stays on if either a preview or fullscreen is enabled, even when a tap then does
        // nothing.
        return hasPreview || fullscreenEnabled;
    }

    @Override
    public boolean handleTouch(MotionEvent event, PickResult pick) {
        Log.d(TAG, "handleTouch");

        if (event.getPointerCount() > 1) {
            Log.d(TAG, "multiple fingers");
            touchMoved = true;
            return false; // Not interested if there is more than 1 finger on the screen
        }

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
                    // Failed or playing goes to fullscreen; otherwise, including an ended video, a
                    // tap restarts it in the texture.
                    if (failed || playing) {
                        if (fullscreenEnabled) {
                            openFullscreen();
                        }
                    } else {
                        if (hasPreview) {
                            videoTexture.play();
                        }
                    }
                    // Only a tap is consumed; down and move events return false below.
                    return true; // Consume touch events
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!touchMoved) {
                    float dx = Math.abs(event.getX() - touchDownX);
                    float dy = Math.abs(event.getY() - touchDownY);
                    if (dx > 20 || dy > 20) {
                        touchMoved = true;
                    }
                }
                break;
            default:
                break;
        }

        return false;
    }

    private void openFullscreen() {
        Log.d(TAG, "switchToFullscreen()");

        if (videoTexture.hasSplitAlpha()) {
            // Split-alpha video never leaves the texture for fullscreen.
            return;
        }

        // While playing, the switch posts a FullscreenEvent with false and sets the flag, so the
        // next onStarted posts one with true; a failed video instead posts a VideoPlaybackEvent.
        if (playing) {
            EventBus.getInstance().post(new FullscreenEvent(this.poi, this.url, false));
            fullscreenRequested = true;
        } else {
            EventBus.getInstance().post(new VideoPlaybackEvent(this.poi, this.url, false));
        }

        Uri uri = Uri.parse(url);
        Intent intent = new Intent(context, VideoActivity.class);
        intent.setData(uri);
        // Position in milliseconds, or -1 if the player has no MediaPlayer.
        intent.putExtra(VideoActivity.POSITION_EXTRA, player.currentMediaTime());
        context.startActivity(intent);
    }

    @Override
    public void onStarted() {
        ended = false;
        playing = true;

        // onStarted fires on every play, including each looping restart, so this guard keeps the
        // start event to the first one.
        if (firstStart) {
            EventBus.getInstance().post(new VideoPlaybackEvent(this.poi, this.url, true));
            firstStart = false;
        }

        if (fullscreenRequested) {
            EventBus.getInstance().post(new FullscreenEvent(this.poi, this.url, true));
            fullscreenRequested = false;
        }
    }

    @Override
    public void onFailed() {
        playing = false;
        // failed is never cleared, so every later tap goes to fullscreen.
        failed = true;
    }

    @Override
    public void onEnded() {
        playing = false;
        ended = true;
    }

    public void setSplitAlpha(boolean splitAlpha) {
        videoTexture.setSplitAlpha(splitAlpha);
    }

    private native long alloc(Player player, VideoTexture videoTexture, GenericShaderManager shaderManager, Renderable playIcon, Renderable pauseIcon,
        Renderable playThrobber, Renderable pauseThrobber, boolean playWhenVisible);

    private native void delete(long ptr);

    private native void setPreviewRenderable(long ptr, Renderable renderable);

}
