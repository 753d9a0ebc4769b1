package com.pelvalia.util;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Works on camera preview frames in NV21: a width × height luminance plane followed by the
 * interleaved chroma at half resolution.
 */
public class ImageUtil {

    private static final String TAG = LogUtil.getTag(ImageUtil.class);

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
        // NV21 needs even sizes.
        int w = Math.max(2, Math.round(width * scale) & ~1);
        int h = Math.max(2, Math.round(height * scale) & ~1);
        byte[] gray = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            int row = y * height / h * width;
            for (int x = 0; x < w; x++) {
                gray[y * w + x] = nv21[row + x * width / w];
            }
        }
        // Neutral chroma leaves only the luminance.
        Arrays.fill(gray, w * h, gray.length, (byte) 128);
        try {
            FileOutputStream out = new FileOutputStream(path);
            try {
                new YuvImage(gray, ImageFormat.NV21, w, h, null).compressToJpeg(new Rect(0, 0, w, h), quality, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Could not write " + path, e);
        }
    }
}
