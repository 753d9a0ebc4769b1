/*
 * Shows a copy of a menu's visible items as a list in a narrow dialog pinned to the top right of
 * the window and records which row was tapped. The constructors copy the menu, onCreate builds a
 * ListView backed by MenuAdapter, which reads menu and showIcons from this dialog, and a tap
 * stores the position and dismisses. Callers read getSelectedItem after dismissal; it returns null
 * if the dialog closed without a tap.
 */
package com.pelvalia.player.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelvalia.player.R;
import com.pelvalia.ui.menu.CustomMenu;

public class MenuDialog extends Dialog implements OnItemClickListener {
	Menu menu;
	/**
	 * Stays -1 until a row is tapped.
	 */
	int selectedIndex = -1;
	/**
	 * An ARGB value of 0 gives a fully transparent list background.
	 */
	int backgroundColor = 0x0;
	boolean showIcons = false;
	private ListAdapter adapter;
	
	public MenuDialog(Context context, Menu menu) {
		super(context, R.style.CustomMenuDialog);
		this.menu = copyVisibleItems(menu);
	}

	public MenuDialog(Context context, Menu menu, boolean showIcons) {
		super(context, R.style.CustomMenuDialog);
		this.menu = copyVisibleItems(menu);
		this.showIcons = showIcons;
	}

	/**
	 * Only group, id, order, title and icon are carried over, and hidden items are dropped, so
	 * positions in the copy can differ from indices in the original menu.
	 */
	private Menu copyVisibleItems(Menu menu) {
		Menu result = new CustomMenu(getContext());
		
		final int N = menu.size();
		for (int i=0; i<N; i++) {
			MenuItem mi = menu.getItem(i);
			if (mi.isVisible()) {
				result.add(
					mi.getGroupId(),
					mi.getItemId(),
					mi.getOrder(),
					mi.getTitle()).setIcon(mi.getIcon());
			}
		}
		
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        adapter = new MenuAdapter(this);
        
        ListView listView = new ListView(getContext());
        listView.setAdapter(adapter);
        listView.setSelector(R.drawable.layar_custom_menu_button);
        listView.setOnItemClickListener(this);
        listView.setBackgroundColor(backgroundColor);
        
        setContentView(listView);

        setCanceledOnTouchOutside(true);
        
        Window w = getWindow();
        WindowManager.LayoutParams wl = w.getAttributes();
        wl.gravity = Gravity.RIGHT | Gravity.TOP;
        
        // With top gravity, y is the offset from the top; for example an action bar height of 96
        // px at density 2 gives 96 - 16 = 80, so the dialog overlaps the bar by 8 dp.
        wl.y = getContext().getResources().getDimensionPixelSize(R.dimen.actionbar_height) - dpToPx(8);
        wl.width = dpToPx(220);
        
        w.setAttributes(wl);
        
	}
	
	private int dpToPx(int dp) {
		// The product is truncated, so 8 dp at density 1.5 gives 12 px.
		return (int)(getContext().getResources().getDisplayMetrics().density * dp);
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selectedIndex = position;
        dismiss();
	}
	
	/**
	 * The item comes from the copied menu, so its index refers to the filtered list.
	 */
	public MenuItem getSelectedItem() {
		if (selectedIndex >= 0) {
			return menu.getItem(selectedIndex);
		}
		else {
			return null;
		}
	}
}
