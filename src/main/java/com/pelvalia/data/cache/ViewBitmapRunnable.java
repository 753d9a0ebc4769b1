/*
 * Carries a bitmap to an ImageView; BitmapTarget.postBitmap sends it through View.post, so
 * setImageBitmap runs on the view's UI thread.
 */
package com.pelvalia.data.cache;

import android.graphics.Bitmap;
import android.widget.ImageView;

class ViewBitmapRunnable implements Runnable {

  final BitmapTarget target;
  final ImageView view;
  final Bitmap bitmap;

  ViewBitmapRunnable(BitmapTarget target, ImageView view, Bitmap bitmap) {
    this.target = target;
    this.view = view;
    this.bitmap = bitmap;
  }

  @Override
  public void run() {
    view.setImageBitmap(bitmap);
  }

}
