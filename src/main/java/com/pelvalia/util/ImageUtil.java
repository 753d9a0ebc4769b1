/*
 * Holds two independent helpers for NV21 preview frames. removeQRCode finds a QR code with the
 * ZXing detector and paints over its luminance. scaleAndWriteGrayscaleJPEG samples the luminance
 * plane into a smaller grey bitmap and saves it. Both touch only the first width × height bytes,
 * the Y plane, so the chroma is never changed.
 */
package com.pelvalia.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.util.Log;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.detector.Detector;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Works on camera preview frames in NV21: a width × height luminance plane followed by the
 * interleaved chroma at half resolution.
 */
public class ImageUtil {

    private static final String TAG = ImageUtil.class.getSimpleName();

    /**
     * Blanks the QR code in the frame (its luminance turns mid-grey over the code's bounds) and
     * returns the share of the frame it covers, from 0 to 1; 0 when the frame shows none.
     */
    public static float removeQRCode(byte[] nv21, int width, int height) {
        DetectorResult code;
        try {
            // Binarizes the whole frame and runs only the QR detector, not a decoder. Any
            // detection failure counts as no code and gives 0.
            code = new Detector(new HybridBinarizer(new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width,
                    height, false)).getBlackMatrix()).detect();
        } catch (ReaderException e) {
            return 0f;
        }
        // The points are the centres of the bottom-left, top-left and top-right finder patterns,
        // 3.5 modules in from the code's corners.
        ResultPoint[] p = code.getPoints();
        // The side of the code counted in modules, such as 21 for the smallest QR code.
        int modules = code.getBits().getWidth();
        float ux = p[2].getX() - p[1].getX(), uy = p[2].getY() - p[1].getY();
        float vx = p[0].getX() - p[1].getX(), vy = p[0].getY() - p[1].getY();
        // The finder centres span modules - 7 modules. grow scales that span up to the full side,
        // and in is the extra share added on each side. For 21 modules, grow = 1.5 and in = 0.25.
        float grow = (float) modules / (modules - 7), in = (grow - 1) / 2;
        float[] xs = { 0, ux, vx, ux + vx }, ys = { 0, uy, vy, uy + vy };
        int left = width, top = height, right = 0, bottom = 0;
        for (int i = 0; i < 4; i++) {
            // Each corner starts at the top-left centre, moves out by in along both vectors, and
            // then moves by xs/ys scaled by grow. The bounds are clamped to the frame.
            int x = Math.round(p[1].getX() - (ux + vx) * in + xs[i] * grow);
            int y = Math.round(p[1].getY() - (uy + vy) * in + ys[i] * grow);
            left = Math.max(0, Math.min(left, x));
            top = Math.max(0, Math.min(top, y));
            right = Math.min(width, Math.max(right, x));
            bottom = Math.min(height, Math.max(bottom, y));
        }
        for (int y = top; y < bottom; y++) {
            // Math.max keeps the end from falling below the start, which would make fill throw.
            // 128 is mid-grey luminance.
            Arrays.fill(nv21, y * width + left, y * width + Math.max(left, right), (byte) 128);
        }
        // The cross product is the area of the parallelogram between the finder centres. It is
        // grown to the full code and divided by the frame area.
        return Math.abs(ux * vy - uy * vx) * grow * grow / (width * height);
    }

    /**
     * Writes the frame's luminance as a grayscale JPEG, scaled down so that its longer side is at
     * most maxSize: a 1280×720 frame with maxSize 480 gives 480×270. Failures are logged.
     */
    public static void scaleAndWriteGrayscaleJPEG(byte[] nv21, int width, int height, int maxSize,
            String path, int quality) {
        // The scale is capped at 1, so frames are never scaled up.
        float scale = Math.min(1f, (float) maxSize / Math.max(width, height));
        int w = Math.max(1, Math.round(width * scale));
        int h = Math.max(1, Math.round(height * scale));
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            // Nearest-neighbour sampling: output row y reads source row y·height/h, and column x
            // reads column x·width/w. When 1280 shrinks to 480, x = 3 reads source column 8.
            int row = y * height / h * width;
            for (int x = 0; x < w; x++) {
                int luma = nv21[row + x * width / w] & 0xFF;
                // Copies the luminance into R, G and B with full alpha.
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
            // Recycles the bitmap whether or not the write worked, because nothing else uses it.
            bitmap.recycle();
        }
    }
}
