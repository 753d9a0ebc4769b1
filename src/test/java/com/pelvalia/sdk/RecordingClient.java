package com.pelvalia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelvalia.PlayerHost;
import com.pelvalia.controller.LayerController;
import com.pelvalia.data.Action;
import com.pelvalia.data.POI;
import com.pelvalia.player.ui.MenuDialog;
import com.pelvalia.sdk.data.Layer;
import com.pelvalia.sdk.data.Poi;

import java.util.ArrayList;
import java.util.List;

/**
 * A host's client for the job tests: notes the callbacks it gets in calls, adds one menu item
 * ("Host item", id 7), and lets actions run unless vetoing. open() shows citywalk at the square;
 * click() runs a POI's action as its brief info button does; items() and pick() read and use a
 * MenuDialog.
 */
public class RecordingClient extends LayarSDKClient {

    public final List<String> calls = new ArrayList<String>();
    public boolean vetoing;

    @Override
    public boolean shouldTriggerAction(Layer layer, Poi poi, com.pelvalia.sdk.data.Action action) {
        calls.add("should " + action.getLabel());
        return !vetoing;
    }

    @Override
    public void onActionTriggered(Layer layer, Poi poi, com.pelvalia.sdk.data.Action action) {
        calls.add("triggered " + action.getLabel());
    }

    @Override
    public void onScreenshotModeOpened() {
        calls.add("screenshot opened");
    }

    @Override
    public void onScreenshotModeClosed() {
        calls.add("screenshot closed");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu) {
        menu.add(0, 7, 0, "Host item");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        calls.add("item " + item.getTitle());
        return true;
    }

    @Override
    public boolean onBackPressed() {
        calls.add("back");
        return false;
    }

    /** Opens citywalk with this client at the square, with its POIs loaded. */
    public RecordingClient open(PlayerHost host) throws Exception {
        host.open(this, "citywalk");
        host.setLocation(PlayerHost.LAT, PlayerHost.LON);
        host.run(3000);
        return this;
    }

    /** Clicks the action labelled so of the POI with that id. */
    public static void click(PlayerHost host, String poiId, String label) {
        LayerController controller = host.controller().getController();
        for (Object poi : controller.getPois()) {
            if (((POI) poi).id.equals(poiId)) {
                for (Action action : ((POI) poi).actions) {
                    if (label.equals(action.getLabel())) {
                        controller.onPoiActionClicked((POI) poi, action);
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no action " + label + " at " + poiId);
    }

    /** The titles of the items that a MenuDialog lists. */
    public static List<String> items(MenuDialog dialog) {
        ListAdapter list = ((ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getAdapter();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(((MenuItem) list.getItem(i)).getTitle().toString());
        }
        return titles;
    }

    /** Picks the item so titled in a MenuDialog, which closes it. */
    public static void pick(MenuDialog dialog, String title) {
        dialog.onItemClick(null, null, items(dialog).indexOf(title), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
