/*
 * Keeps a checkbox row's selection set in step with its multi-choice dialog: each tick adds, and
 * each untick removes, the option id at the clicked position.
 */
package com.pelvalia.player.geo;

import android.content.DialogInterface;

class CheckboxChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final CheckboxDialogClickListener parent;
    
    CheckboxChoiceListener(CheckboxDialogClickListener parent){
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        if (isChecked) {
            parent.filterView.selectedValues.add(parent.optionIds[which]);
        } else {
            parent.filterView.selectedValues.remove(parent.optionIds[which]);
        }
    }
}
