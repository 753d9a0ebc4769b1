/*
 * Puts the layer icon into the logo view once the image cache finishes. A loaded object is cast to
 * Bitmap and shown, and a failed load clears the image.
 */
package com.pelvalia.player.geo;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelvalia.data.cache.ImageLoadCallback;

class LayerLogoCallback implements ImageLoadCallback {
    final FilterSettingsActivity activity;
    final ImageView imageView;
    
    LayerLogoCallback(FilterSettingsActivity activity, ImageView imageView){
        this.activity = activity;
        this.imageView = imageView;
    }

    public void onBitmapLoaded(String url, Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        
    }

    @Override
    public void onLoaded(String url, Object object) {
        onBitmapLoaded(url, (Bitmap)object);
    }

    @Override
    public void onFailed(String url) {
        imageView.setImageBitmap(null);
        
    }
}
