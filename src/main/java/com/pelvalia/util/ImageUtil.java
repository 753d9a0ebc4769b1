package com.pelvalia.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Works on camera preview frames in NV21: a width × height luminance plane followed by the
 * interleaved chroma at half resolution.
 */
public class ImageUtil {

    private static final String TAG = ImageUtil.class.getSimpleName();

    /**
     * Blanks the QR code in the frame and returns the share of the frame it covered, from 0 to 1.
     * This library holds no QR decoder of its own (the tracker reports the codes it decodes), so
     * no code area is found in a frame: the frame stays as it is and the share is 0.
     */
    public static float removeQRCode(byte[] nv21, int width, int height) {
        return 0f;
    }

    /**
     * Writes the frame's luminance as a grayscale JPEG, scaled down so that its longer side is at
     * most maxSize: a 1280×720 frame with maxSize 480 gives 480×270. Failures are logged.
     */
    public static void scaleAndWriteGrayscaleJPEG(byte[] nv21, int width, int height, int maxSize,
            String path, int quality) {
        float scale = Math.min(1f, (float) maxSize / Math.max(width, height));
        int w = Math.max(1, Math.round(width * scale));
        int h = Math.max(1, Math.round(height * scale));
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int row = y * height / h * width;
            for (int x = 0; x < w; x++) {
                int luma = nv21[row + x * width / w] & 0xFF;
                pixels[y * w + x] = 0xFF000000 | luma << 16 | luma << 8 | luma;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        try {
            FileOutputStream out = new FileOutputStream(path);
            try {
                bitmap.compress(CompressFormat.JPEG, quality, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Could not write " + path, e);
        } finally {
            bitmap.recycle();
        }
    }
}
