/*
 * Builds a row whose button, captioned with the layer title, opens the layer's link page through
 * LinkButtonClickListener.
 */
package com.pelvalia.player.geo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelvalia.data.layer.Layer20;
import com.pelvalia.player.R;

import org.json.JSONObject;

class LinkFilterView implements FilterView {
    final FilterSettingsActivity activity;
    private ViewGroup rootView;
    
    public LinkFilterView(FilterSettingsActivity activity, LayoutInflater inflater, ViewGroup parent, Layer20 layer) {
        this.activity = activity;
        rootView = (ViewGroup) inflater.inflate(R.layout.layar_view_filter_button, parent, false);
        TextView tv = (TextView) rootView.findViewById(R.id.filterLabel);          
        // The label takes the layer's banner colour; it keeps its layout text.
        tv.setBackgroundColor(layer.getBannerBgColor());
        Button b = (Button)rootView.findViewById(R.id.filterControl);
        b.setText(layer.getTitle());
        b.setOnClickListener(new LinkButtonClickListener(this, activity));
    }

    @Override
    public boolean saveInto(JSONObject leaf) {
        return false;
    }
    
    @Override
    public View getView() {
        return rootView;
    }
}
