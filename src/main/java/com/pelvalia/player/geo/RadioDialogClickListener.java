/*
 * Opens the single-choice dialog for a radio filter row, using the labels, ids and title parsed by
 * RadioListFilterView.
 */
package com.pelvalia.player.geo;

import android.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;

class RadioDialogClickListener implements OnClickListener {
    final int optionCount;
    final String[] optionIds;
    final String title;
    final CharSequence[] options; 
    final RadioListFilterView filterView;
    final FilterSettingsActivity activity;
    
    RadioDialogClickListener(RadioListFilterView filterView,
            FilterSettingsActivity activity,
            int optionCount, String[] optionIds, String title, CharSequence[] options){
        this.filterView = filterView;
        this.activity = activity;
        this.optionCount = optionCount;
        this.optionIds = optionIds;
        this.title = title;
        this.options = options;
    }
    
    @Override
    public void onClick(View v) {
        int selectedValue = -1;
        // Finds the current selection's position: ids [a, b, c] with selection "b" give 1. With
        // repeated ids the last match wins, and with no match the index stays -1, which leaves
        // every item unchecked.
        for (int i = 0; i < optionCount; i++)
        {
            if (optionIds[i].equals(filterView.selectedValue))
            {
                selectedValue  = i;
            }
        }
        
        new AlertDialog.Builder(filterView.activity)
            .setTitle(title)
            .setSingleChoiceItems(options, selectedValue, new RadioChoiceListener(this))
            .show();
        
    }

}
