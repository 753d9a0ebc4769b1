/*
 * Click handler that starts a visual scan. It resets the fragment's layer and results, marks the
 * fragment as searching, hides the scan view, and turns on the camera and tracking. It then
 * requests one preview frame, after autofocus unless the device is blacklisted.
 */
package com.pelvalia.player.overlay;

import android.view.View;

import com.pelvalia.camera.CameraRenderManager;
import com.pelvalia.localytics.LocalyticsHelper;
import com.pelvalia.util.DeviceQuirks;

import java.util.Collections;

class CaptureClickListener implements View.OnClickListener {
    final VisionFragment fragment;

    CaptureClickListener(final VisionFragment visionFragment) {
        fragment = visionFragment;
    }

    public void onClick(View v) {
        fragment.startLayer(null);
        // Replaces earlier results with an empty list before the new scan.
        fragment.visualResults = Collections.emptyList();
        final CameraRenderManager manager = fragment.getRenderManager();
        // With no render manager, the click does nothing beyond the two resets above.
        if (manager != null) {
            LocalyticsHelper.logScanClick();
            fragment.searching = true;
            fragment.scanView.setVisibility(View.GONE);
            fragment.arFragment.setCameraEnabled(true);
            fragment.arFragment.setTrackingEnabled(true);
            // Blacklisted devices skip autofocus and arm the one-shot callback at once; otherwise
            // AutoFocusListener arms it when focus ends.
            if (DeviceQuirks.blacklisted) {
                manager.setOneShotPreviewCallback(fragment.previewCallback);
            } else {
                manager.autoFocus(new AutoFocusListener(this, manager));
            }
        }
    }
}
