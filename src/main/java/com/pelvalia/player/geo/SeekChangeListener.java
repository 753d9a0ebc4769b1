/*
 * Keeps a slider row's value text current while its SeekBar moves.
 */
package com.pelvalia.player.geo;

import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.pelvalia.util.GeoUtils;

class SeekChangeListener implements OnSeekBarChangeListener {
    final RangeSliderFilterView filterView;
    
    SeekChangeListener(RangeSliderFilterView filterView){
        this.filterView = filterView;
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is offset from the minimum, so min 100 and progress 300 give 400, shown as a
        // distance for RANGE_SLIDER and as a plain integer otherwise.
        int progressInMeter = progress + filterView.minValue;
        filterView.valueView.setText(filterView.valueFormat.replace("%value%", filterView.type.equals("RANGE_SLIDER") ? GeoUtils.formatDistance(progressInMeter) : Integer.toString(progressInMeter)));
    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
