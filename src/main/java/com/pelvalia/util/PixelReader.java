/*
 * Reads the current GL framebuffer back into an ARGB_8888 Bitmap, moving GL's bottom-up rows into
 * the bitmap's top-down order and swapping two colour channels unless the device-quirk flag is
 * set.
 */
package com.pelvalia.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.opengl.GLES20;

import java.nio.IntBuffer;

public class PixelReader {
   private static final String TAG = PixelReader.class.getSimpleName();
   public static final float DEG_30_RADIANS = (float)Math.toRadians(30.0D);
   public static final float TAN_FACTOR = (float)Math.tan(0.26179939560137916D) / 0.5F;
   private static final float[] pixelBuffer = new float[40];

   public PixelReader() {
   }

   public static Bitmap readPixelsToBitmap(int x, int viewHeight, int viewWidth, int viewHeight2) {
      // viewHeight + viewHeight2 rows are read starting at column x, but only the first
      // viewHeight2 rows (the bottom ones in GL order) reach the bitmap.
      int buffersize = viewWidth * (viewHeight + viewHeight2);
      int[] pixelArray = new int[buffersize];
      int[] pixelArrayFlipped = new int[viewWidth * viewHeight2];
      IntBuffer pixelBuffer = IntBuffer.wrap(pixelArray);
      pixelBuffer.position(0);
      GLES20.glReadPixels(x, 0, viewWidth, viewHeight + viewHeight2, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
      int offset1 = 0;

      for(int i = 0; i < viewHeight2; ++i) {
         for(int j = 0; j < viewWidth; ++j) {
            int pix = pixelArray[i * viewWidth + j];
            // swap the red and blue channels
            int pb = pix >> 16 & 255;
            int pr = pix << 16 & 16711680;
            // -16711936 is 0xFF00FF00, which keeps bits 24-31 and 8-15 while pr and pb trade
            // places.
            int pix1 = pix & -16711936 | pr | pb;
            if(DeviceQuirks.milestoneOrDroid) {
               // Row i lands at viewHeight2 - 1 - i, so with viewHeight2 = 4, row 0 becomes bitmap
               // row 3.
               pixelArrayFlipped[(viewHeight2 - offset1 - 1) * viewWidth + j] = pix;
            } else {
               pixelArrayFlipped[(viewHeight2 - offset1 - 1) * viewWidth + j] = pix1;
            }
         }

         ++offset1;
      }

      Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight2, Config.ARGB_8888);
      bitmap.setPixels(pixelArrayFlipped, 0, viewWidth, 0, 0, viewWidth, viewHeight2);
      return bitmap;
   }
}
