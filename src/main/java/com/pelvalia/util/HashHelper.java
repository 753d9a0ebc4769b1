/*
 * SHA-1 helpers: sha1Bytes digests a string's bytes in a named charset, toHex writes the digest as
 * lowercase hex, and base64Sha1 writes it as Base64. Both wrappers return null when hashing fails.
 */
package com.pelvalia.util;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashHelper {
   public static final String TAG = HashHelper.class.getSimpleName();

   public HashHelper() {
   }

   /**
    * Two characters per byte, high nibble first, and the do-while runs twice (counter 0, then 1).
    * Example: byte -91 (0xA5) gives "a5", because >>> 4 after sign extension still leaves 0xA in
    * the low nibble. Null or empty input returns null.
    */
   private static String toHex(byte[] bytes) {
      if(bytes != null && bytes.length != 0) {
         StringBuffer sb = new StringBuffer();

         for(int i = 0; i < bytes.length; ++i) {
            int counter = 0;
            int digit = bytes[i] >>> 4 & 15;

            do {
               if(0 <= digit && digit <= 9) {
                  sb.append((char)(48 + digit));
               } else {
                  sb.append((char)(97 + (digit - 10)));
               }

               digit = bytes[i] & 15;
            } while(counter++ < 1);
         }

         return sb.toString();
      } else {
         return null;
      }
   }

   public static String sha1Hex(String val) {
      // Defaults to ISO-8859-1, unlike the UTF-8 used by base64Sha1, so text with non-ASCII
      // characters hashes differently on the two paths.
      return sha1Hex(val, "iso-8859-1");
   }

   public static String sha1Hex(String val, String enc) {
      return toHex(sha1Bytes(val, enc));
   }

   public static byte[] sha1Bytes(String val, String enc) {
      try {
         MessageDigest digest = MessageDigest.getInstance("SHA-1");
         byte[] bytes = val.getBytes(enc);
         digest.update(bytes, 0, bytes.length);
         return digest.digest();
      } catch (NoSuchAlgorithmException e) {
         e.printStackTrace();
         Log.e("HashHelper", "fatal error! cannot use this phone for devl.-" + e.toString());
      } catch (UnsupportedEncodingException e) {
         e.printStackTrace();
         Log.e("HashHelper", "fatal error! cannot use this phone for devl.-" + e.toString());
      }

      // Reached only after a logged failure: no SHA-1 digest or an unknown charset. A null val
      // throws instead.
      return null;
   }

   public static String base64Sha1(String string) {
      if(TextUtils.isEmpty(string)) {
         return null;
      } else {
         byte[] hash = sha1Bytes(string, "UTF8");
         if(TextUtils.isEmpty(toHex(hash))) {
            return null;
         } else {
            // NO_WRAP keeps the 20-byte digest on one 28-character line.
            return Base64.encodeToString(hash, Base64.NO_WRAP);
         }
      }
   }
}
