/*
 * Process-wide singleton holding the player's OAuth credentials, server environment and the
 * identity strings used in web requests. Key, secret, environment and icon are set first, then
 * initialize(Context) requires key and secret, reads the package name, label and version, builds
 * the User-Agent and default headers, and marks itself initialized. The app name, version, user
 * agent and header getters throw IllegalStateException until that has succeeded. The package name
 * decides the Edition, which picks the User-Agent form, the version headers and whether SDK mode
 * can be on.
 */
package com.pelvalia.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.util.Log;

import com.pelvalia.util.AppServices;

import java.text.Normalizer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class PlayerConfig {
  private static final String TAG = PlayerConfig.class.getSimpleName();
  private String oauthKey;
  private String oauthSecret;
  private String appName;
  private String versionName;
  private String packageName;
  /**
   * Built once in initialize; every caller gets this same map.
   */
  private Map defaultHeaders;
  private String userAgent;
  private boolean initialized;
  private int iconResId = R.drawable.layar_ab_icon;
  private boolean sdkMode = false; 
  /**
   * Stays PRODUCTION unless setEnvironment is called; it must be set before initialize for the
   * TEST host lookup to happen.
   */
  private ServerEnvironment environment = ServerEnvironment.PRODUCTION;
  private String apiKey;
  private String playerToken;
  /**
   * Filled only in TEST from the "test" shared preferences; null leaves the enum's host in use.
   */
  private String testHost;
  
  /**
   * Created eagerly when the class loads, so getInstance never returns null.
   */
  private static final PlayerConfig INSTANCE = new PlayerConfig();
  

  public static PlayerConfig getInstance() {
    return INSTANCE;
  }

  public String getOauthKey() {
    return oauthKey;
  }

  public void setOauthKey(String oauthKey) {
    this.oauthKey = oauthKey;
  }

  public String getOauthSecret() {
    return oauthSecret;
  }

  public void setOauthSecret(String oauthSecret) {
    this.oauthSecret = oauthSecret;
  }

  public final String getAppName() {
    checkInitialized();
    return appName;
  }
  
  public final String getVersionName() {
    checkInitialized();
    return versionName;
  }
  
  /**
   * Not guarded by checkInitialized; it returns null before initialize has run.
   */
  public String getPackageName() {
    return packageName;
  }

  public final String getUserAgent() {
    checkInitialized();
    return userAgent;
  }

  public final Map getDefaultHeaders() {
    checkInitialized();
    return defaultHeaders;
  }

  /**
   * Example: TEST with a stored host returns that host; TEST without one, or any other
   * environment, returns the enum's apiHost.
   */
  public String getApiHost() {
    if (environment == ServerEnvironment.TEST &&
        testHost != null) {
      return testHost;
    }
    return environment.apiHost;
  }

  public String getAnalyticsHost() {
    return environment.analyticsHost;
  }

  public final boolean isInitialized() {
    return initialized;
  }

  private void checkInitialized() {
    if (!initialized) {
      throw new IllegalStateException("PlayerConfig not initialized");
    }
  }

  /**
   * Configures user agent and certain headers to be used in web
   * requests.
   */
  public final void initialize(Context context) {
    // Key and secret must be set before this call, otherwise it throws before reading anything.
    if (getOauthKey() == null || getOauthSecret() == null) {
      throw new IllegalStateException(
          "Cannot initialize Layar Player without setting the OAuth key and secret first");
    }

    // Retrieve version information
    packageName = context.getPackageName();
    try {
      PackageInfo packageInfo = context.getPackageManager()
          .getPackageInfo(packageName, 0);
      // nonLocalizedLabel is set only for a literal label; otherwise the PackageManager resolves
      // the label resource, localized.
      CharSequence rawAppName = packageInfo.applicationInfo.nonLocalizedLabel;
      if (rawAppName == null) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo = packageInfo.applicationInfo;
        rawAppName = pm.getApplicationLabel(appInfo);
      }
      appName = rawAppName.toString();
      this.versionName = packageInfo.versionName;
      // Both builders read versionName and, through getPlayerType, packageName, so they must run
      // after those fields are assigned.
      userAgent = buildUserAgent();
      defaultHeaders = buildDefaultHeaders();
      // Called for its effect with the context; the returned instance is not kept.
      AppServices.getInstance(context);
      if (environment == ServerEnvironment.TEST) {
        SharedPreferences preferences = context.getSharedPreferences("test", Context.MODE_PRIVATE);
        String host = preferences.getString("host", null);
        testHost = host;
      }
      // Reached only when every step above succeeded; a NameNotFoundException leaves it false, so
      // the guarded getters keep throwing.
      initialized = true;
    } catch (NameNotFoundException e) {
      Log.e(TAG, "Could not find package information", e);
    }
  }

  /**
   * Example: NFD splits "é" into "e" plus a combining accent that the non-ASCII filter drops, and
   * spaces become underscores, so "Café Map" becomes "Cafe_Map".
   */
  private String sanitizeAppName() {
    return Normalizer.normalize(appName, Normalizer.Form.NFD)
      .replaceAll("[^\\p{ASCII}]", "")
      .replace(" ", "_");
  }

  private String buildUserAgent() {
    StringBuilder sb = new StringBuilder();
    // LAYAR gives "Layar/<version>", SDK gives "<sanitized app name>/<version>" plus the player
    // token; both then get the Android release and device brand and model.
    switch (getPlayerType()) {
    case LAYAR:
      sb.append("Layar/" + versionName);
      break;
    case SDK:
      sb.append(sanitizeAppName() + "/" + versionName);
      sb.append(" LayarPlayer/8.4.2");
    }
    sb.append(" Android/" + Build.VERSION.RELEASE);
    sb.append(" (" + Build.BRAND + " " + Build.MODEL + ")");
    Log.d(TAG, "userAgent = " + sb.toString());
    return sb.toString();
  }

  private Map buildDefaultHeaders() {
    Map headers = new HashMap();
    headers.put("X-Layar-OS", "Android");
    headers.put("X-Layar-OS-Version", Build.VERSION.RELEASE);
    switch (getPlayerType()) {
    case LAYAR:
      headers.put("X-Layar-Version", versionName);
      break;
    case SDK:
      headers.put("X-Layar-Player-Version", "8.4.2");
      headers.put("X-Layar-Player-AppID", packageName);
      break;
    }
    // Only the language code, such as "en", without the country.
    headers.put("Accept-Language", Locale.getDefault().getLanguage());
    return headers;
  }

  /**
   * Only these two package names give LAYAR; any other, including a null packageName before
   * initialize, gives SDK.
   */
  public Edition getPlayerType() {
    return ("com.pelvalia".equals(packageName) ||
        "com.pelvalia.glass".equals(packageName)) ? Edition.LAYAR : Edition.SDK;
  }

  public void setPlayerToken(String playerToken) {
    this.playerToken = playerToken;
  }
  
  public String getPlayerToken() {
    return playerToken;
  }
  
  public String getApiKey() {
    return apiKey;
  }

  public void setApiKey(String apiKey) {
    this.apiKey = apiKey;
  }

  public void setSdkMode(boolean sdkMode) {
    // SDK mode can only be true for the SDK edition, judged from packageName at the time of this
    // call.
    this.sdkMode = sdkMode && getPlayerType() == Edition.SDK;
  }

  /**
   * This method will always return false for Layar app and it will
   * return the chosen value for SDK apps.
   */
  public boolean isSdkMode() {
    return sdkMode;
  }
  
  /**
   * Sets the icon resource id
   */
  public void setIconResId(int resId) {
    iconResId = resId;
  }

  public int getIconResId() {
    return iconResId;
  }

  public void setEnvironment(ServerEnvironment environment) {
    this.environment = environment;
  }
}
