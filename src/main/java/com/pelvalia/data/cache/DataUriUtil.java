/*
 * Recognises data: URIs and turns their payload into bytes or an input stream.
 */
package com.pelvalia.data.cache;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class DataUriUtil {

  private static final String TAG = DataUriUtil.class.getSimpleName();

  public static boolean isDataUri(String url) {
    return url.startsWith("data:");
  }

  /**
   * Splits at the first comma into metadata after "data:" and payload. Metadata containing base64
   * selects Base64 decoding; otherwise the payload is URL-decoded as UTF-8, so
   * data:text/plain,a%20b gives the bytes of "a b". A URI with no comma returns null.
   */
  public static byte[] decodeDataUri(String uri) {
    byte[] res = null;

    int pos = uri.indexOf(',');
    if (pos > 0) {
      String meta = uri.substring(5, pos);
      String data = uri.substring(pos + 1);

      if (meta.contains("base64")) {
        res = Base64.decode(data, Base64.DEFAULT);
      } else {
        // URL encoded format
        try {
          res = URLDecoder.decode(data, "utf-8").getBytes();
        } catch (UnsupportedEncodingException e) {
          Log.e(TAG, "Failed to decode data URI", e);
        }
      }
    }

    return res;
  }

  /**
   * Returns null when decodeDataUri yields no bytes.
   */
  public static InputStream openDataStream(String uri) {
    byte[] bytes = decodeDataUri(uri);
    InputStream stream = null;

    if (bytes != null) {
      stream = new ByteArrayInputStream(bytes);
    }

    return stream;
  }

}
