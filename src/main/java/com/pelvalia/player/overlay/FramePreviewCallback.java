package com.pelvalia.player.overlay;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.util.Log;

import com.pelvalia.util.ImageConversionUtil;
import com.pelvalia.util.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Handles the single frame grabbed after a scan tap. It saves the frame as a colour JPEG and
 * starts an image search, unless the client declines or the frame contains too much QR code.
 */
class FramePreviewCallback implements Camera.PreviewCallback {
    final VisionFragment fragment;

    FramePreviewCallback(VisionFragment visionFragment) {
        fragment = visionFragment;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (fragment.searchTask != null && fragment.searchTask.getStatus() != AsyncTask.Status.FINISHED) {
        }

        // Frames that arrive when no scan was requested are ignored.
        if (!fragment.searching) {
            return;
        }

        // data is NV21 at the camera's current preview size. The width and height passed below
        // must match it.
        Camera.Size size = camera.getParameters().getPreviewSize();

        // Write color image
        String colorImagePath = fragment.getColorScanPath();
        // A failed write is only logged, and the method carries on.
        try {
            Bitmap image = ImageConversionUtil.createBitmapFromNV21(data, size.width, size.height);
            OutputStream os = new FileOutputStream(colorImagePath);
            image.compress(CompressFormat.JPEG, 60, os);
            os.close();
        } catch (IOException ex) {
            Log.e(VisionFragment.logTag, "Failed to write color image", ex);
        }

        // Check if we should upload this image for analysis
        if (!fragment.sdkClient.shouldPerformVisualSearch(new File(colorImagePath))) {
            fragment.searching = false;

            // Disable the camera again
            fragment.arFragment.setCameraEnabled(false);

            fragment.getRenderManager().setContinuousFocus(true);
            return;
        }

        // Check if the user accidentally found a QR code
        float qrPercentage = ImageUtil.removeQRCode(data, size.width, size.height);
        Log.d(VisionFragment.logTag, "QR code percentage = " + qrPercentage);
        // Only frames scoring below 0.1 are searched. A score of 0.25, for example, ends the scan
        // with the camera disabled.
        if (qrPercentage < 0.1f) {
            // We have a good image - start the image search
            String filePath = fragment.getScanPath();
            // The grayscale copy written here (scaled with 480, quality 80) is what gets searched.
            // The colour JPEG at quality 60 is kept separately.
            ImageUtil.scaleAndWriteGrayscaleJPEG(data, size.width, size.height, 480, filePath, 80);
            // The search request is started through the UI thread.
            fragment.getActivity().runOnUiThread(new ImageSearchRunnable(this, filePath));
        } else {
            // Don't submit QR images
            fragment.searching = false;

            // Disable the camera again - no image to submit
            fragment.arFragment.setCameraEnabled(false);
        }

        // Make sure continuous focus is started again
        fragment.getRenderManager().setContinuousFocus(true);
    }
}
