/*
 * A Handler bound to the Looper it is given, so showBitmap runs on that looper's thread whichever
 * thread sent the message. Only messages with what equal to 1 are handled, and their obj must be
 * an ImageMessage; any other message is ignored.
 */
package com.pelvalia.data.cache;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Shows posted bitmaps on the looper's thread.
 */
class ImageLoaderHandler extends Handler {

    final ImageLoader loader;

    ImageLoaderHandler(ImageLoader loader, Looper looper) {
        super(looper);
        this.loader = loader;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            ImageMessage image = (ImageMessage) msg.obj;
            loader.showBitmap(image.bitmap, image.view, image.progress);
        }
    }
}
