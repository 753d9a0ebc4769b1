/*
 * Holds one process-wide set of Android services and helpers built from a Context: display
 * density, image cache and loader, preferences, connectivity and package managers, resources, the
 * orientation tracker and a location provider. getInstance builds and initializes the instance on
 * first use. requireInstance only returns what exists and throws when nothing has been created, so
 * getInstance must run first. OrientationTracker.start relies on this through requireInstance.
 */
package com.pelvalia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.pelvalia.data.cache.ImageCache;
import com.pelvalia.data.cache.ImageLoader;
import com.pelvalia.util.location.LocationProvider;

@Deprecated
public class AppServices {

  @SuppressWarnings("unused")
  private static final String TAG = AppServices.class.getSimpleName();

  /**
   * The single shared instance, replaced whenever getInstance finds it missing or not fully
   * initialized.
   */
  private static AppServices instance;

  public float density;

  /**
   * Set true only as the last step of initialize, so an instance whose initialize threw partway
   * stays false and is rebuilt by the next getInstance call.
   */
  private boolean initialized = false;

  private LocationProvider locationProvider;

  private OrientationTracker headingTracker;

  private ImageCache imageCache;

  private Resources resources;

  private ImageLoader imageLoader;

  private SharedPreferences preferences;

  private ConnectivityManager connectivityManager;

  private PackageManager packageManager;

  private String language;

  /**
   * The location provider is created before RequestParams.initialize receives it, and density is
   * read first so ImageLoader.setDensity gets the device value.
   */
  private void initialize(Context ctx) {
    density = ctx.getResources().getDisplayMetrics().density;
    imageCache = new ImageCache(ctx);
    packageManager = ctx.getPackageManager();
    CookieHelper.initCookies(ctx);
    headingTracker = OrientationTracker.getInstance(ctx);
    locationProvider = new LocationProvider(ctx);
    RequestParams.initialize(ctx, locationProvider);
    connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
    resources = ctx.getResources();
    // The loader receives this instance while initialized is still false.
    imageLoader = new ImageLoader(this);
    ImageLoader.setDensity(density);
    initialized = true;
  }

  public Resources getResources() {
    return resources;
  }

  /**
   * Call to ensure the application context has been stored.
   */
  public static AppServices getInstance(Context context) {
    // A failed earlier initialize leaves initialized false, so this check also retries with a
    // fresh instance.
    if (instance == null || !instance.initialized) {
      instance = new AppServices();
      instance.initialize(context);
    }
    return instance;
  }

  /**
   * Needs no Context and never creates an instance; throws IllegalStateException when getInstance
   * has not yet run.
   */
  public static AppServices requireInstance() {
    if (instance == null) {
      throw new IllegalStateException(
          new StringBuilder("Please call ").append(AppServices.class)
              .append(".initialize(context) before using getInstance()")
              .toString()
      );
    }
    return instance;
  }

  public synchronized ConnectivityManager getConnectivityManager() {
    return connectivityManager;
  }

  /**
   * Returns false when no connectivity manager was obtained or there is no active network;
   * otherwise reports whether the active network is connected.
   */
  public boolean isNetworkConnected() {
    if (connectivityManager == null) {
      return false;
    }
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    if (activeNetworkInfo == null) {
      return false;
    }
    return activeNetworkInfo.isConnected();
  }

  public ImageLoader getImageLoader() {
    return imageLoader;
  }

  public ImageCache getImageCache() {
    return imageCache;
  }

  public LocationProvider getLocationProvider() {
    return locationProvider;
  }

  /**
   * The message text is only checked for null. Any non-null value makes the address resolver
   * update with the provider's current location.
   */
  public void refreshLocation(String message) {
    if (message == null) {
      return;
    }
    locationProvider.getAddressResolver().updateLocation(LocationProvider.getCurrentLocation());
  }

  public SharedPreferences getPreferences() {
    return preferences;
  }

  /**
   * The request language, as RequestParams detects it (e.g. "EN").
   */
  public void setLanguage(String language) {
    this.language = language;
  }

}
