/*
 * Handles the Cancel button by hiding the soft keyboard, setting RESULT_CANCELED with no result
 * intent and finishing. No view's saveInto is called, so the caller gets no layer back.
 */
package com.pelvalia.player.geo;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;

class CancelClickListener implements OnClickListener {
    final FilterSettingsActivity activity;
    
    CancelClickListener(FilterSettingsActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.filtersContainer.getWindowToken(), 0);
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
        
    }
}
