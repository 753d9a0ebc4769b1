/*
 * Decodes an image file at reduced resolution in two passes: a bounds-only decode of the stream
 * the caller opened gives width and height, then the file is reopened by path and fully decoded
 * with a sample size taken from the larger side and the requested size. Both streams are closed
 * here, so the caller hands over the one it passes in.
 */
package com.pelvalia.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class BitmapLoader {
    public synchronized static Bitmap decodeSampledBitmap(FileInputStream opendFileStream,
            String fileName, int size) {
        if (opendFileStream == null){
            // Could not open a fileStream return null
            return null;
        }
        
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(opendFileStream, null, op);
        int maxDemension = 1;
        if (op.outWidth > op.outHeight) {
            maxDemension = op.outWidth;
        } else {
            maxDemension = op.outHeight;
        }
        // size must be non-zero, or this division throws ArithmeticException.
        int sampleSize = maxDemension / size;

        // A ratio above 1 is lowered by one, and a ratio of 0 (image smaller than size) is raised
        // to 1: 2000/500 = 4 becomes 3, and 300/500 = 0 becomes 1.
        if (sampleSize > 1) {
            sampleSize -= 1;
        } else if (sampleSize < 1) {
            sampleSize = 1;
        }
        // The bounds pass has consumed the stream, so the file is opened again by name for the
        // real decode.
        IoUtils.closeQuietly(opendFileStream);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(fileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        op.inSampleSize = sampleSize;
        op.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeStream(fis, null, op);
        IoUtils.closeQuietly(fis);
        return bitmap;
    }

}
