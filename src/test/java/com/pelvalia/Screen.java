/*
 * Static helpers that let tests read the player's screen and act on it as a user would: collecting
 * visible texts, finding and clicking views by their text, finding dialogs, picking menu items and
 * building multi-touch events. The view helpers walk the tree depth-first. Those that act on
 * dialogs or menus then idle the main looper or call PlayerHost.run, so the posted effects run
 * before the test checks them.
 */
package com.pelvalia;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvalia.controller.LayerController;
import com.pelvalia.data.Action;
import com.pelvalia.data.POI;
import com.pelvalia.player.ui.MenuDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** For the job tests: the player's screen read and used by its texts, its POIs and its touches. */
public final class Screen {

    private Screen() {
    }

    /** The ids of the POIs, sorted. */
    public static String ids(List<?> pois) {
        // A TreeSet sorts the ids and drops duplicates, so POIs b, a, b give "[a, b]" whatever
        // their order.
        TreeSet<String> ids = new TreeSet<String>();
        for (Object poi : pois) {
            // Every element must be a POI, otherwise this throws ClassCastException.
            ids.add(((POI) poi).id);
        }
        return ids.toString();
    }

    public static POI poi(LayerController controller, String id) {
        // A linear search that returns the first POI with that id, or null when there is none.
        for (Object poi : controller.getPois()) {
            if (((POI) poi).id.equals(id)) {
                return (POI) poi;
            }
        }
        return null;
    }

    /** Clicks the action labelled so of the POI with that id, as its brief info button does. */
    public static void clickAction(PlayerHost host, String poiId, String label) {
        LayerController controller = host.controller().getController();
        POI poi = poi(controller, poiId);
        // An unknown POI gives an empty loop and so ends in the same AssertionError as a missing
        // label.
        for (Action action : poi == null ? new Action[0] : poi.actions) {
            // Calling equals on label skips actions with a null label; only the first match is
            // clicked.
            if (label.equals(action.getLabel())) {
                controller.onPoiActionClicked(poi, action);
                return;
            }
        }
        throw new AssertionError("no action " + label + " at " + poiId);
    }

    /** The texts of the views shown under view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // A text view counts only when it is visible itself and its text is not empty.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // Children are visited only when the group is visible, so a hidden parent hides its whole
        // subtree. A parent's text comes before its children's texts.
        for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** The dialog shown last that shows the text, or null. */
    public static Dialog dialogWith(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks from the newest dialog to the oldest, so the most recently shown match wins;
        // isShowing skips dialogs that have been closed.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && texts(dialogs.get(i).getWindow().getDecorView()).contains(text)) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    public static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idles the main looper so that work the click posted runs before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view under root that shows the text, or the clickable view holding it. */
    public static void click(View root, String text) {
        View view = find(root, text);
        // Climbs to the nearest clickable ancestor. If no view shows the text, find returns null
        // and this loop throws NullPointerException.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        // Needs an exact match of the whole text and, unlike texts, also searches hidden views.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        View found = null;
        // Stops at the first hit, so the first match in depth-first order is returned.
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    /** Picks the item with the title from the player's menu. */
    public static void menu(PlayerHost host, String title) throws Exception {
        // Only onPrepareOptionsMenu fills this menu here.
        Menu menu = new RoboMenu(host.activity());
        host.activity().onPrepareOptionsMenu(menu);
        // Selects every item with that title, not just the first; when none matches, nothing is
        // selected.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                host.activity().onOptionsItemSelected(menu.getItem(i));
            }
        }
        // Gives the selection 500 ms of looper clock, five steps of run, for its background and
        // posted work.
        host.run(500);
    }

    /** The titles of the items that a MenuDialog lists. */
    public static List<String> items(MenuDialog dialog) {
        // Expects the ListView to be the first child of the dialog's content view.
        ListAdapter list = ((ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getAdapter();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(((MenuItem) list.getItem(i)).getTitle().toString());
        }
        return titles;
    }

    /** Picks the item so titled in a MenuDialog, which closes it. */
    public static void pick(MenuDialog dialog, String title) {
        // An unknown title gives position -1, which is passed on as it is.
        dialog.onItemClick(null, null, items(dialog).indexOf(title), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A touch at time with one pointer per pair of coordinates, each pressed with pressure 1. */
    public static MotionEvent touch(long time, int action, float... xy) {
        // An odd number of values drops the last one: five values make two pointers.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        // Down time 0, no meta or button state, precision 1 on both axes, and device id, edge
        // flags, source and flags all 0.
        return MotionEvent.obtain(0, time, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
