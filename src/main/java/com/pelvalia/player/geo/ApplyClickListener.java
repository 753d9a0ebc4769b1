/*
 * Handles the Apply button. It copies each filter view's state back into the layer's own filter
 * JSON, records on the activity whether anything changed, and returns the edited layer to the
 * caller. Data flows from the rows in filterViews through saveInto into each Filter's params. The
 * layer then goes into the result intent under "extra:layer" and the activity finishes.
 */
package com.pelvalia.player.geo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;

import com.pelvalia.data.Filter;

import org.json.JSONException;
import org.json.JSONObject;

class ApplyClickListener implements OnClickListener {
    final FilterSettingsActivity activity;
    
    ApplyClickListener(FilterSettingsActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Filter[] filters = activity.layer.getFilters();
        int index = -1;
        for (Filter filter : filters)
        {
            // The index advances before the type check so it keeps matching the filterViews slot,
            // which buildViews fills by position over all of the layer's filters, skipped ones
            // included.
            index++;
            if (filter != Filter.GEO && filter != Filter.RADIUS && filter != Filter.KEYWORD) 
            {
                try {
                    JSONObject leaf = filter.params;
                    String type = leaf.getString("type");
                    // Prefix matches cover every type that begins with a known name, while the
                    // range slider type below must match exactly.
                    if(type.startsWith("SEARCHBOX")){
                        activity.filtersChanged |= activity.filterViews[index].saveInto(leaf);
                    }else if(type.startsWith("RADIOLIST")){
                        activity.filtersChanged |= activity.filterViews[index].saveInto(leaf);
                    }else if(type.startsWith("CUSTOM_SLIDER")){
                        activity.filtersChanged |= activity.filterViews[index].saveInto(leaf);
                    }else if(type.startsWith("CHECKBOXLIST")){
                        activity.filtersChanged |= activity.filterViews[index].saveInto(leaf);
                    }else if (type.equals("RANGE_SLIDER")){
                        // The range flag is replaced rather than ORed, and the slider value that
                        // saveInto just wrote is copied to the layer with sliderInitialized
                        // cleared.
                        activity.rangeChanged = activity.filterViews[index].saveInto(leaf);
                        activity.layer.sliderInitialized = false;
                        int value = leaf.getInt("value");
                        activity.layer.sliderValue = value;
                    }
                    
                } catch (JSONException e) {
                }
            }
        }
        if (activity.filtersChanged || activity.rangeChanged)
        {
            // the result code is the same either way
        }
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.filtersContainer.getWindowToken(), 0); 
        Intent intent = new Intent();
        intent.putExtra("extra:layer", activity.layer);
        activity.setResult(Activity.RESULT_OK, intent);

        activity.finish();
        
    }

}
