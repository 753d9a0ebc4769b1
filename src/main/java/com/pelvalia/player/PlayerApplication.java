package com.pelvalia.player;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * This is a recommended class to include in your AndroidManifest.xml
 * as the application element. 
 * 
 * Once you subclass this class, you must override method from this superclass
 * that defines the OAuth key and secret.
 */
public abstract class PlayerApplication extends Application {

  protected abstract String getOauthKey();
  protected abstract String getOauthSecret();
  
  /**
   * By default, the application icon is used. Return
   * a resource id from this method to override the icon being used.
   */
  protected int getIcon() {
    return getApplicationInfo().icon;
  }

  protected ServerEnvironment getEnvironment() {
    return ServerEnvironment.RELEASE;
  }

  /**
   * Player token handed to the player configuration.
   * @return null by default
   */
  protected String getPlayerId() {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Order matters: initialize throws IllegalStateException unless the key and secret are already
    // set.
    PlayerConfig config = PlayerConfig.getInstance();
    config.setOauthKey(getOauthKey());
    config.setOauthSecret(getOauthSecret());
    config.setEnvironment(getEnvironment());
    config.setIconResId(getIcon());
    config.initialize(getBaseContext());
    // The token is set after initialize; the default getPlayerId leaves it null.
    config.setPlayerToken(getPlayerId());
  }
  
  /**
   * Check if main Layar app is installed
   */
  public static boolean isLayarInstalled(Context context) {
    try {
      // Only whether the package exists matters; flags 0 ask for no extra details, and an absent
      // package throws NameNotFoundException.
      context.getPackageManager().getPackageInfo("com.pelvalia", 0);
      return true;
    } catch (NameNotFoundException e) {
      return false;
    }
  }
}
