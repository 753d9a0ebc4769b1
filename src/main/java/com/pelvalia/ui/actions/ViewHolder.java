/*
 * Plain holder of a row's title view, icon view and action, with no logic and all fields
 * package-visible.
 */
package com.pelvalia.ui.actions;

import android.widget.ImageView;
import android.widget.TextView;

import com.pelvalia.data.Action;

/**
 * The views of one action row, and the action it shows.
 */
class ViewHolder {
    TextView title;
    ImageView icon;
    Action action;
}
