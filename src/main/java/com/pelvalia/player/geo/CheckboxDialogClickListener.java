/*
 * Opens the multi-choice dialog for a checkbox filter row. It holds the labels, ids and title the
 * row parsed, so CheckboxChoiceListener can map dialog positions back to ids.
 */
package com.pelvalia.player.geo;

import android.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;

class CheckboxDialogClickListener implements OnClickListener {
    final int optionCount;
    final String[] optionIds;
    final String title;
    final CharSequence[] options; 
    final CheckboxListFilterView filterView;
    final FilterSettingsActivity activity;
    
    CheckboxDialogClickListener(CheckboxListFilterView filterView,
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
        // The checked states are rebuilt from the row's set on every open, so choices from an
        // earlier dialog show again; position i pairs options[i] with optionIds[i].
        boolean[] checks = new boolean[optionCount];
        for (int i = 0; i < optionCount; i++) {
            checks[i] = filterView.selectedValues.contains(optionIds[i]);
        }
        new AlertDialog.Builder(filterView.activity).setTitle(title)
                .setMultiChoiceItems(options, checks,
                        new CheckboxChoiceListener(this)).show();
        
    }
}
