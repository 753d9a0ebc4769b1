/*
 * Base for an image request that delivers at most one result per loadUrl call. The url field marks
 * the pending request, and loadUrl asks the shared image cache for it. A success or failure
 * callback is accepted only while its URL matches, and the field is cleared first.
 */
package com.pelvalia.data.cache;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelvalia.util.AppServices;

public abstract class BitmapTarget implements ImageLoadCallback {

  protected String url;

  public void loadUrl(String url) {
    this.url = url;
    if (url != null) {
      AppServices.requireInstance().getImageCache().load(url, this, ImageLoadMode.RESIZE_100);
    }
  }

  protected void postBitmap(ImageView view, Bitmap bitmap) {
    if (view != null) {
      view.post(new ViewBitmapRunnable(this, view, bitmap));
    }
  }

  public void cancel() {
    if (url != null) {
      AppServices.requireInstance().getImageCache().cancel(url, this);
    }
  }

  public void deliverBitmap(String url, Bitmap bitmap) {
    if (this.url != null) {
      if (this.url.equals(url)) {
        // Clearing before the callback ignores late or repeated deliveries for this URL and makes
        // a later cancel do nothing.
        this.url = null;
        onBitmapLoaded(bitmap);
      }
    }
  }

  protected abstract void onBitmapLoaded(Bitmap bitmap);

  protected void onLoadFailed() {
  }

  @Override
  public void onLoaded(String url, Object obj) {
    deliverBitmap(url, (Bitmap) obj);
  }

  @Override
  public void onFailed(String url) {
    if (this.url != null) {
      if (this.url.equals(url)) {
        this.url = null;
        onLoadFailed();
      }
    }
  }

}
