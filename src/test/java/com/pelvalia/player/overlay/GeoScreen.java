package com.pelvalia.player.overlay;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvalia.PlayerHost;
import com.pelvalia.controller.LayerController;
import com.pelvalia.data.POI;
import com.pelvalia.sdk.LayarSDKClient;
import com.pelvalia.sdk.data.Action;
import com.pelvalia.sdk.data.Layer;
import com.pelvalia.sdk.data.Poi;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** For the geo layer tests: a client that records its calls, and the screen read and used by its texts. */
final class GeoScreen {

    /** A host app's client; calls lists what reaches it. */
    static class Client extends LayarSDKClient {
        final List<String> calls = new ArrayList<String>();

        @Override
        public void onLayerLaunched(Layer layer, String source) {
            calls.add("launched " + layer.getName());
        }

        @Override
        public void onAugmentFocused(Layer layer, Poi poi) {
            calls.add("focused " + (poi == null ? null : poi.getId()));
        }

        @Override
        public void onAugmentClicked(Layer layer, Poi poi) {
            calls.add("clicked " + poi.getId());
        }

        @Override
        public boolean shouldTriggerAction(Layer layer, Poi poi, Action action) {
            calls.add("action " + (poi == null ? null : poi.getId()) + " " + action.getUrl());
            return true;
        }
    }

    /** Opens the layer at the example place and waits for its POIs. */
    static LayerController open(PlayerHost host, LayarSDKClient client, String layer) throws Exception {
        host.open(client, layer);
        host.setLocation(PlayerHost.LAT, PlayerHost.LON);
        host.run(2000);
        return host.controller().getController();
    }

    /** The ids of the POIs, sorted. */
    static String ids(List<?> pois) {
        TreeSet<String> ids = new TreeSet<String>();
        for (Object poi : pois) {
            ids.add(((POI) poi).id);
        }
        return ids.toString();
    }

    static POI poi(LayerController controller, String id) {
        for (Object poi : controller.getPois()) {
            if (((POI) poi).id.equals(id)) {
                return (POI) poi;
            }
        }
        return null;
    }

    /** The texts of the views shown under view, in order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** The dialog shown last that shows the text, or null. */
    static Dialog dialogWith(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && texts(dialogs.get(i).getWindow().getDecorView()).contains(text)) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view under root that shows the text, or the clickable view holding it. */
    static void click(View root, String text) {
        View view = find(root, text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        View found = null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    /** Picks the item with the title from the player's menu. */
    static void menu(PlayerHost host, String title) throws Exception {
        Menu menu = new RoboMenu(host.activity());
        host.activity().onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                host.activity().onOptionsItemSelected(menu.getItem(i));
            }
        }
        host.run(500);
    }
}
