/*
 * Static entry point for the SDK. initialize stores the OAuth key and secret, the host app's icon
 * resource and the fixed RELEASE environment in the PlayerConfig singleton, then initializes it.
 * Every startLayarActivity overload ends in the three-argument form. That form hands the client
 * over through a static field and starts LayarSDKActivity. initialize must run first, because that
 * activity throws in onCreate if PlayerConfig is not initialized.
 */
package com.pelvalia.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelvalia.player.PlayerConfig;
import com.pelvalia.player.ServerEnvironment;

/**
 * Layar SDK entry point. Call initialize() to setup Layar SDK and use 
 * startLayarActivity() to jump into Layar SDK Activity.
 */
public final class LayarSDK {
    private static final ServerEnvironment mode = ServerEnvironment.RELEASE;
    
    /**
     * Package-private hand-off slot that LayarSDKActivity.onCreate reads once and then resets to
     * null; if it is null there, the activity keeps its own do-nothing default client.
     */
    static LayarSDKClient client;
    
    public static void initialize(Context context, String oauthKey, String oauthSecret) {
        PlayerConfig config = PlayerConfig.getInstance();
        config.setOauthKey(oauthKey);
        config.setOauthSecret(oauthSecret);
        config.setIconResId(context.getApplicationInfo().icon);
        config.setEnvironment(mode);
        config.initialize(context);
    }
	
    public static void startLayarActivity(Context context) {
        startLayarActivity(context, null, null);
    }

    public static void startLayarActivity(Context context, String layerName) {
        startLayarActivity(context, null, layerName);
    }
	
    public static void startLayarActivity(Context context, LayarSDKClient sdkClientHandler) {
        startLayarActivity(context, sdkClientHandler, null);
    }

    /**
     * A null layerName adds no extra, so the activity opens scan mode instead of a named layer.
     */
    public static void startLayarActivity(Context context, LayarSDKClient sdkClientHandler, String layerName) {
        client = sdkClientHandler;
        Intent i = new Intent(context, LayarSDKActivity.class);
        // Outside an Activity there is no task to start the activity in.
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (layerName != null) {
            i.putExtra(LayarSDKActivity.EXTRA_LAYER, layerName);
        }
        context.startActivity(i);
    }
	
    private LayarSDK() { }
}
