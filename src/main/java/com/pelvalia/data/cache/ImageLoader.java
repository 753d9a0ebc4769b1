/*
 * Builds image urls, hands loads to the ImageCache and puts decoded bitmaps into views on the main
 * thread. The constructor reads the POI image dimensions into static fields and binds a handler to
 * the main looper. load shows the progress bar, clears the image and registers a UrlViewCallback,
 * whose result comes back through postImage as a message to that handler. decode runs on whichever
 * thread delivers the cached file, and the density suffix and decode options are static, so every
 * instance shares them.
 */
package com.pelvalia.data.cache;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pelvalia.player.PlayerConfig;
import com.pelvalia.player.R;
import com.pelvalia.util.AppServices;
import com.pelvalia.util.BitmapLoader;
import com.pelvalia.util.LogUtil;

import java.io.FileInputStream;

public class ImageLoader {
    private static final String TAG = LogUtil.getTag(ImageLoader.class);

    private AppServices host;
    private static int imageWidth;
    private static int imageHeight;
    private static int imageRounds;
    private static String densitySuffix = "_medium";

    /**
     * Picks the suffix that buildPath adds to non-full images, for every instance: 1.0 gives
     * "_low", 1.5 gives "_medium", and 2.0 or more gives "_high".
     */
    public static void setDensity(float density) {
        if (density < 1.5f) {
            densitySuffix = "_low";
        } else if (density < 2.0f) {
            densitySuffix = "_medium";
        } else {
            densitySuffix = "_high";
        }
    }

    /**
     * Shared by all instances and reset by each constructor; only the RESIZE branch of decode uses
     * it.
     */
    private static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    private Handler handler;

    @SuppressLint("HandlerLeak")
    public ImageLoader(AppServices host) {
        this.host = host;
        imageWidth = host.getResources().getDimensionPixelSize(R.dimen.poi_image_width);
        imageHeight = host.getResources().getDimensionPixelSize(R.dimen.poi_image_height);
        imageRounds = host.getResources().getDimensionPixelSize(R.dimen.poi_image_rounds);

        decodeOptions.inDensity = DisplayMetrics.DENSITY_DEFAULT;
        decodeOptions.inPurgeable = true;

        handler = new ImageLoaderHandler(this, Looper.getMainLooper());
    }

    /**
     * Wraps the view, bitmap and progress bar in one message for the main-looper handler, so views
     * change on the UI thread even when this is called from a loading thread; a null bitmap is how
     * failures are posted.
     */
    void postImage(ImageView view, Bitmap bitmap, ProgressBar progress) {
        ImageMessage msg = new ImageMessage(view, bitmap, progress);
        Message message = handler.obtainMessage(1, msg);
        handler.removeMessages(1, msg);
        handler.sendMessage(message);
    }

    public static String buildUrl(String resource) {
        return "http://" + PlayerConfig.getInstance().getApiHost() + "/images/" + resource;
    }

    /**
     * For id "42", resource "icon" and suffix "_high" this gives "42/icon_high.png", or
     * "42/icon.png" when full is true.
     */
    private static String buildPath(String id, String resource, boolean full) {
        String suffix = full ? "" : densitySuffix;
        return id + "/" + resource + suffix + ".png";
    }

    /**
     * Returns without loading when there is no network or no key, so the view is left as it is.
     */
    private void loadWithCallback(String key, ImageLoadMode mode, ImageView view) {
        if (!AppServices.requireInstance().isNetworkConnected()) {
            return;
        }

        if (key == null) {
            return;
        }

        WeakViewCallback callback = new WeakViewCallback(this, view, view);

        ImageCache cache = host.getImageCache();
        cache.load(key, callback, mode);
    }

    /**
     * Loads the profile picture of a given facebook user.
     * 
     * @param facebookId
     *            the facebook id.
     * @param view
     *            the image view where the Bitmap will be written to.
     */
    public void loadFacebookPicture(String facebookId, ImageView view) {
        loadWithCallback("http://graph.facebook.com/" + facebookId + "/picture?type=large",
                ImageLoadMode.NONE, view);
    }

    /**
     * An empty id shows the placeholder, which is always null, so the view is cleared and made
     * visible and the progress bar hidden; otherwise the id itself is loaded as the uri.
     */
    public void loadPoi(String poiId, ImageView poiImage, ProgressBar progress) {
        Bitmap placeholder = null;
        if (TextUtils.isEmpty(poiId)) {
            placeholder = placeholder(BitmapFactory.decodeResource(host.getResources(),
                    R.drawable.layar_no_poi_image), ImageLoadMode.NONE);
            showBitmap(placeholder, poiImage, progress);
        } else {
            load(ImageLoadMode.NONE, poiId, poiImage, progress);
        }
    }

    public void loadImage(String id, String resource, ImageView poiImage, ProgressBar progress) {
        // Does nothing, leaving the view and progress bar as they are, when either part is empty.
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(resource)) {
            load(ImageLoadMode.RESIZE, buildUrl(buildPath(id, resource, false)), poiImage, progress);
        }
    }

    public void loadResized(String resource, ImageView target, ProgressBar progress) {
        if (!TextUtils.isEmpty(resource)) {
            load(ImageLoadMode.RESIZE, resource, target, progress);
        }
    }

    public void showBitmap(Bitmap bitmap, ImageView poiImage, ProgressBar progress) {
        poiImage.setImageBitmap(bitmap);
        poiImage.setVisibility(View.VISIBLE);
        if (progress != null)
            progress.setVisibility(View.GONE);
    }

    private void load(ImageLoadMode mode, String uri, ImageView poiImage, ProgressBar progress) {
        if (progress != null)
            progress.setVisibility(View.VISIBLE);

        // Clears any earlier image from the view before the load starts, since placeholder yields
        // null.
        Bitmap placeholder = placeholder(null, mode);
        poiImage.setImageBitmap(placeholder);

        UrlViewCallback callback = new UrlViewCallback(this, uri, poiImage, progress);

        ImageCache cache = host.getImageCache();
        cache.load(uri, callback, mode);
    }

    /** No placeholder is shown; always returns null. */
    private Bitmap placeholder(Bitmap bitmap, ImageLoadMode mode) {
        return null;
    }

    /**
     * Called by LoadRequest on the delivering thread. A null mode decodes like NONE, and default
     * sits with NONE, so any other mode does too. BitmapFactory returns null for data it cannot
     * decode.
     */
    public synchronized Bitmap decode(FileInputStream stream, ImageLoadMode mode, String filePath) {
        if (mode == null) {
            mode = ImageLoadMode.NONE;
        }
        switch (mode) {
            default:
            case NONE:
                return BitmapFactory.decodeStream(stream);
            case RESIZE:
                return BitmapFactory.decodeStream(stream, null, decodeOptions);
            case RESIZE_100:
                return BitmapLoader.decodeSampledBitmap(stream, filePath, 100);
        }
    }
}
