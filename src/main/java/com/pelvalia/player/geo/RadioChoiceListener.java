/*
 * Stores the option id at the picked position as the radio row's selection; saveInto writes it to
 * the JSON only when Apply is pressed.
 */
package com.pelvalia.player.geo;

import android.content.DialogInterface;

class RadioChoiceListener implements DialogInterface.OnClickListener {
    final RadioDialogClickListener parent;
    
    RadioChoiceListener(RadioDialogClickListener parent){
        this.parent = parent;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.filterView.selectedValue = parent.optionIds[which];
    }

}
