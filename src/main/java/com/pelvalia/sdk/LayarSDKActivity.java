/*
 * Hosts LayarSDKFragment and connects it to a LayarSDKClient. onCreate checks initialization,
 * takes over any client handed in, adds an on-screen menu button when there is no hardware menu
 * key, and opens either the requested layer or scan mode. The options menu is filled with the
 * fragment's items first and then the client's items. Item selection goes to the fragment first
 * and then to the client. The event listener is registered on EventBus in onCreate and
 * unregistered in onDestroy.
 */
package com.pelvalia.sdk;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.pelvalia.player.EventBus;
import com.pelvalia.player.PlayerConfig;
import com.pelvalia.player.R;
import com.pelvalia.player.ui.MenuDialog;
import com.pelvalia.ui.menu.CustomMenu;

/**
 * Activity implementation for Layar SDK host application.
 */
public class LayarSDKActivity extends FragmentActivity {
	
    private LayarSDKFragment fragment;
    /**
     * Default client whose callbacks do nothing; it is replaced when LayarSDK passed one in.
     */
    private LayarSDKClient sdkClient = new LayarSDKClient();
    private Object eventListener = new PlayerEventListener(this);
    public static final String EXTRA_LAYER = "layer";
    private Menu menu;
    
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (!PlayerConfig.getInstance().isInitialized()) {
            throw new RuntimeException("Layar SDK is not initialized yet. Make sure you call LayerSDK.initialize()");
        }
        
        setContentView(R.layout.layar_sdk_activity);
        
        if (LayarSDK.client != null) {
            sdkClient = LayarSDK.client;
            // Cleared so a later launch without a client does not pick up this one again.
            LayarSDK.client = null;
        }
        
        // The custom button is inflated only on API 14+ without a menu key; otherwise findViewById
        // for it returns null and invalidateOptionsMenu skips the visibility update.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ViewConfiguration config = ViewConfiguration.get(this);
            if (!config.hasPermanentMenuKey()) {
                FrameLayout layout = (FrameLayout) findViewById(R.id.layar_sdk_layout);
                getLayoutInflater().inflate(R.layout.layar_view_custom_menu_button, layout);
            }
        }
        
        fragment = (LayarSDKFragment) getSupportFragmentManager().findFragmentById(R.id.layar_sdk_fragment);
        fragment.setSdkClient(sdkClient);
        
        if (getIntent().hasExtra(EXTRA_LAYER)) {
            String layerName = getIntent().getStringExtra(EXTRA_LAYER);
            fragment.openLayer(layerName);
        } else {
            fragment.openScanMode();
        }
        
        invalidateOptionsMenu();
        
        EventBus.getInstance().register(eventListener);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        EventBus.getInstance().unregister(eventListener);
    }
    
    /**
     * Called for the on-screen menu button; the shared menu is rebuilt before the dialog opens, so
     * the dialog shows the current items.
     */
    public void customMenuToggle(View button) {
        if (menu == null) {
            menu = new CustomMenu(getBaseContext());
            onCreateOptionsMenu(menu);
        }
        onPrepareOptionsMenu(menu);
        
        final MenuDialog dialog = new MenuDialog(this, menu);
        dialog.setOnDismissListener(new MenuDismissListener(this, dialog));
        dialog.show();
    }
    
    @Override
    public void onBackPressed() {
        // The fragment gets the first chance; the default back handling runs only if the fragment
        // does not consume the event.
        if (!fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        fragment.onCreateOptionsMenu(menu, this.getMenuInflater());
        sdkClient.onCreateOptionsMenu(menu);
        return menu.hasVisibleItems();
    }
    
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clearing first keeps repeated calls from adding the same items twice; the return value,
        // true when any item is visible, also drives the custom button's visibility.
        menu.clear();
        fragment.onCreateOptionsMenu(menu, this.getMenuInflater());
        sdkClient.onCreateOptionsMenu(menu);
        return menu.hasVisibleItems();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (fragment.onOptionsItemSelected(item)) {
            return true;
        }
        return sdkClient.onOptionsItemSelected(item);
    }
    
    @SuppressLint("NewApi")
    @Override
    public void invalidateOptionsMenu() {
        // The framework method only exists from API 11, so older devices update just the custom
        // button.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            super.invalidateOptionsMenu();
        }
        
        View menuButton = findViewById(R.id.custom_menu_button);
        if (menuButton != null) {
            // update custom menu button visibility
            if (menu == null) {
                menu = new CustomMenu(getBaseContext());
            }
            if (onPrepareOptionsMenu(menu)) {
                menuButton.setVisibility(View.VISIBLE);
            } else {
                menuButton.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Also passes the client to the fragment and refreshes the menu so the client's items appear;
     * this uses fragment, so onCreate must already have run.
     */
    public void setSdkClient(LayarSDKClient sdkClient) {
        this.sdkClient = sdkClient;
        fragment.setSdkClient(sdkClient);
        invalidateOptionsMenu();
    }
}
