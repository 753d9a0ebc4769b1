/*
 * Fragment that overlays a shutter button and a flash view. A tap plays the flash and asks the
 * parent LayarSDKFragment for a screenshot, which ScreenshotReadyListener and ScreenshotSaveTask
 * then save and open. Attach and detach post events on the bus, and GeoFragment reacts to them. An
 * ArFragment set through setListener supplies the current POI, whose reference image id is stored
 * for the saved screenshot.
 */
package com.pelvalia.player.overlay;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import com.pelvalia.data.AnchorReferenceImage;
import com.pelvalia.data.AnchorType;
import com.pelvalia.data.POI;
import com.pelvalia.player.EventBus;
import com.pelvalia.player.R;
import com.pelvalia.player.events.ScreenshotFragmentAttachedEvent;
import com.pelvalia.player.events.ScreenshotFragmentDetachedEvent;
import com.pelvalia.sdk.LayarSDKFragment;

/**
 * Shows the screenshot button and flash over the fragment below it.
 */
public class ShareFlags extends Fragment {

    /**
     * Shared by all instances; ScreenshotSaveTask sets it back to false after starting the
     * screenshot activity.
     */
    public static boolean isCapturing = false;
    static final String TAG = ShareFlags.class.getSimpleName();

    private View rootView;
    private View flushView;
    private View shutterButton;
    private ArFragment listener;
    /**
     * Read by ScreenshotSaveTask; it keeps its last value when the current POI has no
     * reference-image anchor.
     */
    String referenceImageName;
    /**
     * Starts at zero; setPadding copies values into it rather than keeping the caller's Rect.
     */
    private Rect padding = new Rect(0, 0, 0, 0);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layar_fragment_create_screenshot, container, false);
        // Only top and bottom are applied, and padding set after inflation does not reach this
        // view.
        rootView.setPadding(0, padding.top, 0, padding.bottom);

        // Grab views
        flushView = rootView.findViewById(R.id.screenshot_flush);
        shutterButton = rootView.findViewById(R.id.screenshot_button);

        // Register button handlers
        shutterButton.setOnClickListener(new ShutterClickListener(this));

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        EventBus.getInstance().post(new ScreenshotFragmentAttachedEvent());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getInstance().post(new ScreenshotFragmentDetachedEvent());
        // Cleared so the detached fragment no longer holds the ArFragment.
        listener = null;
    }

    final void takeScreenshot() {
        // Take screenshot
        Fragment parent = getParentFragment();
        // Nothing happens, not even the flash, unless the parent is a LayarSDKFragment.
        if (parent instanceof LayarSDKFragment) {
            LayarSDKFragment f = (LayarSDKFragment) parent;

            // Start flash animation
            animateFlush();

            f.createScreenshot(new ScreenshotReadyListener(this));

            if (listener != null) {
                POI poi = listener.getCurrentPoi();
                if (poi != null) {
                    // Only reference-image anchors carry an id, and this type check guards the
                    // cast.
                    if (poi.anchor.getAnchorType() == AnchorType.REFERENCE_IMAGE) {
                        AnchorReferenceImage target = (AnchorReferenceImage) poi.anchor;
                        referenceImageName = target.getReferenceImageId();
                    }
                }
            }
        }
    }

    /**
     * Fades the flash view from opaque to transparent over 150 ms; fillAfter keeps it transparent
     * after the fade while it stays VISIBLE.
     */
    private void animateFlush() {
        AlphaAnimation fade = new AlphaAnimation(1f, 0f);
        fade.setFillAfter(true);
        fade.setFillBefore(true);
        fade.setDuration(150);
        flushView.setVisibility(View.VISIBLE);
        flushView.startAnimation(fade);
    }

    public void setListener(ArFragment listener) {
        this.listener = listener;
    }

    public void setPadding(final Rect padding) {
        this.padding.set(padding);
    }
}
