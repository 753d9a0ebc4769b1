/*
 * Camera autofocus callback used by the capture click handler: when a focus attempt ends, it arms
 * a one-shot preview callback so the next frame goes to the fragment, and logs when focus failed.
 */
package com.pelvalia.player.overlay;

import android.hardware.Camera;
import android.util.Log;

import com.pelvalia.camera.CameraRenderManager;

class AutoFocusListener implements Camera.AutoFocusCallback {

    final CaptureClickListener parent;
    final CameraRenderManager manager;

    AutoFocusListener(CaptureClickListener parent, CameraRenderManager manager) {
        this.parent = parent;
        this.manager = manager;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // Runs whether or not focus succeeded, so a failed focus still captures a frame.
        manager.setOneShotPreviewCallback(parent.fragment.previewCallback);
        if (!success) {
            Log.d(VisionFragment.logTag, "Autofocus failed. Results might be bad!");
        }
    }
}
