/*
 * Lists the items of a MenuDialog's menu as rows, each showing the item's title and, when the
 * dialog asks for icons and the item has one, its icon. The adapter reads the dialog's menu and
 * showIcons fields directly, so the rows always reflect whichever menu copy the dialog holds.
 */
package com.pelvalia.player.ui;

import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvalia.player.R;

class MenuAdapter extends BaseAdapter {
	
	final MenuDialog dialog;
	
	MenuAdapter(MenuDialog menuDialog) {
		dialog = menuDialog;
	}

    @Override
    public int getCount() {
        return dialog.menu.size();
    }

    @Override
    public Object getItem(int i) {
        return dialog.menu.getItem(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the menu item's own id, not its position.
        return dialog.menu.getItem(i).getItemId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on every call; the recycled view passed in is never reused.
        View row = dialog.getLayoutInflater().inflate(R.layout.layar_custom_menu_item, null);
        MenuItem item = dialog.menu.getItem(i);
        
        if (dialog.showIcons && item.getIcon() != null) {
            ImageView imageView = (ImageView) row.findViewById(R.id.icon);
            imageView.setImageDrawable(item.getIcon());
            // The icon view is only ever made visible here, so for rows without an icon the
            // layout's own default visibility applies.
            imageView.setVisibility(View.VISIBLE);
            
        }

        TextView textView = (TextView) row.findViewById(R.id.label);
        textView.setText(item.getTitle());    

        
        return row;
    }
}
