/*
 * Implements Menu over an ArrayList of CustomMenuItem kept sorted by order; every add overload
 * ends in the four-argument add, which inserts each item in its place. Group methods walk the list
 * and change each item whose group id matches. Sub menus throw UnsupportedOperationException,
 * while intent options, shortcuts and identifier actions answer 0 or false and change nothing.
 */
package com.pelvalia.ui.menu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain list of menu items, kept in the order given, for menus the app draws itself (the
 * on-screen menu button, MenuDialog). It has no sub menus and no shortcuts.
 */
public class CustomMenu implements Menu {

	private final Context context;
	private final List<CustomMenuItem> items = new ArrayList<CustomMenuItem>();

	public CustomMenu(Context context) {
		this.context = context;
	}

	@Override
	public MenuItem add(CharSequence title) {
		// NONE is Menu's 0 constant, so these items get group, id and order 0.
		return add(NONE, NONE, NONE, title);
	}

	@Override
	public MenuItem add(int titleRes) {
		return add(NONE, NONE, NONE, titleRes);
	}

	@Override
	public MenuItem add(int groupId, int itemId, int order, int titleRes) {
		// The resource text is looked up now and stored as a CharSequence on the item.
		return add(groupId, itemId, order, context.getText(titleRes));
	}

	/**
	 * The item goes after every item of the same or a lower order.
	 */
	@Override
	public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
		CustomMenuItem item = new CustomMenuItem(context, groupId, itemId, order, title);
		int index = items.size();
		// Orders [0, 1, 1, 3] with a new order 1 give index 3, after both 1s and before the 3;
		// scanning back from the end keeps items of equal order in the order they were added.
		while (index > 0 && items.get(index - 1).getOrder() > order) {
			index--;
		}
		items.add(index, item);
		return item;
	}

	@Override
	public SubMenu addSubMenu(CharSequence title) {
		throw new UnsupportedOperationException("CustomMenu has no sub menus");
	}

	@Override
	public SubMenu addSubMenu(int titleRes) {
		throw new UnsupportedOperationException("CustomMenu has no sub menus");
	}

	@Override
	public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
		throw new UnsupportedOperationException("CustomMenu has no sub menus");
	}

	@Override
	public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
		throw new UnsupportedOperationException("CustomMenu has no sub menus");
	}

	@Override
	public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller,
			Intent[] specifics, Intent intent, int flags, MenuItem[] outSpecificItems) {
		return 0;
	}

	@Override
	public void removeItem(int id) {
		// Removes only the first item with that id; when none matches, findItem returns null,
		// remove(null) finds nothing, and the list is unchanged.
		items.remove(findItem(id));
	}

	@Override
	public void removeGroup(int groupId) {
		// Walking backwards keeps the indexes of items not yet visited valid while items are
		// removed.
		for (int i = items.size() - 1; i >= 0; i--) {
			if (items.get(i).getGroupId() == groupId) {
				items.remove(i);
			}
		}
	}

	@Override
	public void clear() {
		items.clear();
	}

	@Override
	public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
		for (CustomMenuItem item : items) {
			if (item.getGroupId() == group) {
				item.setCheckable(checkable);
			}
		}
	}

	@Override
	public void setGroupVisible(int group, boolean visible) {
		for (CustomMenuItem item : items) {
			if (item.getGroupId() == group) {
				item.setVisible(visible);
			}
		}
	}

	@Override
	public void setGroupEnabled(int group, boolean enabled) {
		for (CustomMenuItem item : items) {
			if (item.getGroupId() == group) {
				item.setEnabled(enabled);
			}
		}
	}

	@Override
	public boolean hasVisibleItems() {
		for (CustomMenuItem item : items) {
			if (item.isVisible()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public MenuItem findItem(int id) {
		// Linear scan in list order; with duplicate ids the first match wins.
		for (CustomMenuItem item : items) {
			if (item.getItemId() == id) {
				return item;
			}
		}
		return null;
	}

	@Override
	public int size() {
		return items.size();
	}

	@Override
	public MenuItem getItem(int index) {
		// The index counts into the sorted list; an index out of range throws
		// IndexOutOfBoundsException.
		return items.get(index);
	}

	@Override
	public void close() {
	}

	@Override
	public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
		return false;
	}

	@Override
	public boolean isShortcutKey(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean performIdentifierAction(int id, int flags) {
		return false;
	}

	@Override
	public void setQwertyMode(boolean isQwerty) {
	}
}
