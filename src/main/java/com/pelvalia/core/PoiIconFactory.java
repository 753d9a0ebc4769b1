/*
 * Builds a circular POI icon by stacking layers on a canvas the size of the glow drawable. The
 * layers go in this order: a highlight-tinted border at about 70% alpha, a shadow, a filled
 * background circle, and a translucent inner circle combined by XOR. The glow goes on last, two
 * pixels lower. Each source bitmap is recycled right after it is drawn, so only the returned
 * ARGB_8888 bitmap stays alive.
 */
package com.pelvalia.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;

import com.pelvalia.player.R;

public class PoiIconFactory {

    public static Bitmap createPoiIcon(Context context, int poiIconDrawable, int iconBackgroundColor, int poiIconHighlightColor) {
        int radius = 53;
        int innerRadius = 30;
        Bitmap borderShadow = BitmapFactory.decodeResource(context.getResources(), R.drawable.layar_poi_icon_glow);
        Bitmap shadow = BitmapFactory.decodeResource(context.getResources(), R.drawable.layar_poi_icon_shadow);
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.layar_poi_icon_border);

        int width = borderShadow.getWidth();
        int height = borderShadow.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        // 178 of 255 is about 70% opacity. SRC_IN recolors the border's opaque pixels with the
        // highlight color and keeps its shape.
        paint.setAlpha(178);
        paint.setColorFilter(new PorterDuffColorFilter(poiIconHighlightColor, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(icon, 0, 0, paint);
        icon.recycle();
        paint.setAlpha(255);
        paint.setColorFilter(null);

        canvas.drawBitmap(shadow, 0, 0, paint);
        shadow.recycle();

        paint.setColor(iconBackgroundColor);
        canvas.drawCircle(width / 2, height / 2, radius, paint);

        paint.setAlpha(76);
        // setAlpha after setColor leaves the background color at alpha 76, about 30%. Under XOR,
        // an opaque destination becomes alpha 1 - 0.3 = 0.7 where the disc overlaps it, so the
        // inner disc looks partly see-through.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
        canvas.drawCircle(width / 2, height / 2, innerRadius, paint);
        paint.setAlpha(255);

        paint.setXfermode(null);
        canvas.drawBitmap(borderShadow, 0, 2, paint);
        borderShadow.recycle();

        return bitmap;
    }

}
