/*
 * Draws a layout into a Bitmap off screen: inflates it, applies the bundled font to every text
 * view, sets the requested texts, then measures, lays out and draws it at an exact width and
 * height.
 */
package com.pelvalia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

public class ViewRenderer {
   public ViewRenderer() {
   }

   public static Bitmap renderViewToBitmap(Context context, int layoutId, int width, int height) {
      return renderViewToBitmap(context, layoutId, width, height, Collections.<Integer, String>emptyMap());
   }

   public static Bitmap renderViewToBitmap(Context context, int layoutId, int width, int height, Map textReplacements) {
      LinearLayout container = new LinearLayout(context);
      LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      container.setLayoutParams(layoutParams);
      LayoutInflater inflater = LayoutInflater.from(context);
      // Passing the container as parent with attachToRoot false gives the root its layout params
      // without adding it to the container.
      View view = inflater.inflate(layoutId, container, false);
      applyFontToViews(view);
      Iterator iterator = textReplacements.keySet().iterator();

      while(iterator.hasNext()) {
         Integer textViewId = (Integer)iterator.next();
         // Each key must be the id of a TextView in this layout; a missing id gives a
         // NullPointerException, and another view type gives a ClassCastException.
         TextView textView = (TextView)view.findViewById(textViewId.intValue());
         textView.setText((CharSequence)textReplacements.get(textViewId));
      }

      // EXACTLY specs force the root to the requested size, matching the bitmap created below.
      int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
      int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
      view.measure(widthSpec, heightSpec);
      view.layout(0, 0, width, height);
      Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      view.draw(canvas);
      return bitmap;
   }

   public static void applyFontToViews(View view) {
      // Depth-first, so TextView subclasses get the font too; nothing changes when FontHelper
      // finds the fonts missing.
      if(view instanceof TextView) {
         FontHelper.applyFont((TextView)view);
      } else if(view instanceof ViewGroup) {
         ViewGroup viewGroup = (ViewGroup)view;

         for(int i = 0; i < viewGroup.getChildCount(); ++i) {
            applyFontToViews(viewGroup.getChildAt(i));
         }
      }

   }
}
