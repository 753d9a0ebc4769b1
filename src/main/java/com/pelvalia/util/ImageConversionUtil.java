package com.pelvalia.util;

import android.graphics.Bitmap;

/**
 * Image conversion utilities.
 */
public class ImageConversionUtil {

  /**
   * Converts NV21 encoded byte array (YCbCr420_SP) into a RGB565 {@link Bitmap}.
   *
   * @param nv21 image in NV21 format
   * @param width image width
   * @param height image height
   * @return bitmap loaded with the image data converted to RGB565 format
   */
  public static Bitmap createBitmapFromNV21(byte[] nv21, int width, int height) {
    // RGB_565 bitmap of the given size, filled in place by the native converter; width and height
    // must match the nv21 buffer.
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
    convertNV21toRGB565(nv21, width, height, bitmap);
    return bitmap;
  }

  private static native void convertNV21toRGB565(byte[] nv21, int width, int height, Bitmap bitmap);


  static {
    System.loadLibrary("LayarNative");
  }

}
