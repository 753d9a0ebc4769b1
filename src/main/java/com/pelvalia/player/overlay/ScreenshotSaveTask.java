/*
 * Runnable that writes a screenshot bitmap as a JPEG to the app cache and opens ScreenshotActivity
 * for it. For the LAYAR edition or in SDK mode, a watermark is first drawn into the bitmap's
 * bottom-right corner. The intent carries the file path, the current time, the reference image
 * name ShareFlags recorded, and the layer from the sticky LayerChangedEvent, if one exists.
 */
package com.pelvalia.player.overlay;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcelable;
import android.util.Log;

import com.pelvalia.ScreenshotActivity;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.player.Edition;
import com.pelvalia.player.EventBus;
import com.pelvalia.player.PlayerConfig;
import com.pelvalia.player.R;
import com.pelvalia.player.events.LayerChangedEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class ScreenshotSaveTask implements Runnable {
    private Bitmap bitmap;
    final ShareFlags fragment;

    ScreenshotSaveTask(ShareFlags shareFlags, Bitmap b) {
        fragment = shareFlags;
        bitmap = b;
    }

    public void run() {
        // Get directory to save screenshot
        File dir = fragment.getActivity().getExternalCacheDir();
        // The external cache can be unavailable; in that case the internal cache is used.
        if (dir == null) {
            dir = fragment.getActivity().getCacheDir();
        }

        try {
            // The file name is fixed, so each screenshot overwrites the previous one.
            File screenshotFile = new File(dir, "screenshot.jpg");
            FileOutputStream fos = new FileOutputStream(screenshotFile);

            if (PlayerConfig.getInstance().getPlayerType() == Edition.LAYAR || PlayerConfig.getInstance().isSdkMode()) {
                Bitmap layarWatermark = BitmapFactory.decodeResource(fragment.getResources(), R.drawable.layar_watermark);
                int padding = fragment.getResources().getDimensionPixelSize(R.dimen.watermark_padding);

                // The canvas draws straight into the bitmap, so the bitmap must be mutable.
                Canvas screenshotCanvas = new Canvas(bitmap);
                // Example: a 1080x1920 bitmap, a 200x60 watermark and 16 px padding put the
                // watermark at (864, 1844).
                screenshotCanvas.drawBitmap(layarWatermark, bitmap.getWidth() - layarWatermark.getWidth() - padding,
                        bitmap.getHeight() - layarWatermark.getHeight() - padding, new Paint());
            }

            // The stream is closed before the activity receives the path.
            bitmap.compress(CompressFormat.JPEG, 90, fos);
            fos.close();

            Layer20 layer20 = null;
            // With no sticky event, or an event without a controller, the layer extra stays null.
            LayerChangedEvent layerChanged = (LayerChangedEvent) EventBus.getInstance().getStickyEvent(LayerChangedEvent.class);
            if (layerChanged != null && layerChanged.getController() != null) {
                layer20 = layerChanged.getController().getLayer();
            }

            Intent intent = new Intent(fragment.getActivity(), ScreenshotActivity.class);
            intent.putExtra("path", screenshotFile.getAbsolutePath());
            intent.putExtra("timestamp", System.currentTimeMillis());
            intent.putExtra("refimage", fragment.referenceImageName);
            intent.putExtra("layer", (Parcelable) layer20);
            fragment.getActivity().startActivity(intent);

            // Cleared only after the activity has been started.
            ShareFlags.isCapturing = false;
        } catch (IOException ex) {
            Log.e(ShareFlags.TAG, "Failed to save screenshot", ex);
        }
    }
}
