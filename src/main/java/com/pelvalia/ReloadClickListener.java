/*
 * Reloads the current page of WebActivity's WebView when the refresh button set up in
 * initActionBar is tapped.
 */
package com.pelvalia;

import android.view.View;
import android.view.View.OnClickListener;

class ReloadClickListener implements OnClickListener {
    final WebActivity webActivity;

    ReloadClickListener(WebActivity webActivity) {
        this.webActivity = webActivity;
    }

    @Override
    public void onClick(View v) {
        webActivity.webView.reload();
    }
}
