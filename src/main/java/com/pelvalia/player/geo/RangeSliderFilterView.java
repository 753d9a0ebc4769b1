/*
 * Shows a numeric filter as a SeekBar over minvalue to maxvalue, with a label and a formatted
 * value text. The SeekBar counts from zero, so the row stores progress as value minus minValue.
 * SeekChangeListener adds minValue back to refresh the text while the bar is dragged. saveInto
 * adds it back to write "value".
 */
package com.pelvalia.player.geo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvalia.player.R;
import com.pelvalia.util.GeoUtils;

import org.json.JSONException;
import org.json.JSONObject;

class RangeSliderFilterView implements FilterView {
    final FilterSettingsActivity activity;
    String type;
    
    protected SeekBar seekBar;
    private TextView labelView;
    TextView valueView;
    protected ViewGroup rootView;
    
    int minValue;
    private int maxValue;
    /**
     * The placeholder is replaced with the number or, for RANGE_SLIDER, with the formatted
     * distance.
     */
    String valueFormat = "%value%";
    
    public RangeSliderFilterView(FilterSettingsActivity activity, LayoutInflater inflater, ViewGroup parent, JSONObject leaf) throws JSONException {
        this.activity = activity;
        type = leaf.getString("type");
        rootView = (ViewGroup) inflater.inflate(R.layout.layar_view_filter_range, parent, false);
        labelView = (TextView) rootView.findViewById(R.id.filterLabel);
        if (labelView != null) {
            labelView.setText(leaf.getString("label"));
        }
        valueView = (TextView) rootView.findViewById(R.id.filterValue);
        if (type.equals("CUSTOM_SLIDER") && leaf.has("labelUnit")) {
            valueFormat = "%value%" + " " + leaf.getString("labelUnit");
        } else {
            valueFormat = "%value%" + " ";
        }
        seekBar = (SeekBar) rootView.findViewById(R.id.filterControl);
        seekBar.setOnSeekBarChangeListener(seekListener);
        maxValue = leaf.getInt("maxvalue");
        minValue = leaf.getInt("minvalue");
        int value = leaf.optInt("value", 0);
        // Swapped bounds are reordered so the range is never negative; for example, min 500 and
        // max 100 become min 100 and max 500.
        if (maxValue < minValue)
        {
           int tmp = minValue;
           minValue = maxValue;
           maxValue = tmp;
        }
        seekBar.setMax(maxValue - minValue);
        int progress;
        // A value under the minimum starts at progress 0. Example: min 100, max 1000 and value 400
        // give a bar max of 900 and progress 300; a value above the range is left to SeekBar,
        // which caps progress at its max.
        if (value < minValue)
        {
            progress = 0;
        }
        else
        {
            progress = value - minValue;
        }
        seekBar.setProgress(progress);
        valueView.setText(valueFormat.replace("%value%", type.equals("RANGE_SLIDER") ? GeoUtils.formatDistance(value) : Integer.toString(value)));

    }
    
    /**
     * Field initialisers run before the constructor body, so this listener already exists when the
     * constructor registers it.
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekChangeListener(this);

    public ViewGroup getRootView() {
        return rootView;
    }

    @Override
    public boolean saveInto(JSONObject leaf) throws JSONException {
        boolean changed = false;
        // The stored value is always within min..max after swapping. A leaf without a "value"
        // counts as 0, as in the constructor.
        int val = minValue + seekBar.getProgress();
        if (leaf.optInt("value", 0) != val)
        {
            changed = true;
        }
        leaf.put("value", val);
        return changed;
    } 

    @Override
    public View getView() {
        return getRootView();
    };
}
