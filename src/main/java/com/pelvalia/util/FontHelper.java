/*
 * Applies a bundled typeface to text views, but only after confirming that two named font files
 * exist under assets/fonts; both the check and the loaded typeface are cached in statics.
 */
package com.pelvalia.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class FontHelper {
   public static boolean fontsAvailable = false;
   public static boolean fontsChecked = false;
   private static Typeface cachedTypeface;

   public FontHelper() {
   }

   public static void applyFont(TextView textView) {
      if(hasFonts(textView.getContext())) {
         textView.setTypeface(getTypeface(textView.getContext()));
      }

   }

   /**
    * A listing failure counts as no fonts, and fontsChecked is set either way, so a failed check
    * is not retried.
    */
   public static boolean hasFonts(Context context) {
      if(!fontsChecked) {
         try {
            List fonts = Arrays.asList(context.getAssets().list("fonts"));
            fontsAvailable = fonts.contains("Dosis-Bold.ttf") && fonts.contains("Dosis-SemiBold.ttf");
         } catch (IOException e) {
            fontsAvailable = false;
         }

         fontsChecked = true;
      }

      return fontsAvailable;
   }

   public static Typeface getTypeface(Context context) {
      if(cachedTypeface == null) {
         // Only the bold file is loaded, although hasFonts also requires the semi-bold one.
         cachedTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Dosis-Bold.ttf");
      }

      return cachedTypeface;
   }
}
