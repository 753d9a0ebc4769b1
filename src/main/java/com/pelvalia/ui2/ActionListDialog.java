/*
 * A dialog fragment that lists actions through a PoiActionAdapter, with a title that tells layer
 * actions from spot actions by whether a POI was given. Its four values come only through the
 * constructor. The no-argument constructor leaves them null, and onCreate then turns dialog
 * display off and dismisses, so that instance never builds an adapter. A DismissOnActionFilter
 * tied to this fragment is set as the adapter's listener.
 */
package com.pelvalia.ui2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.pelvalia.ui.actions.PoiActionAdapter;
import com.pelvalia.data.Action;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.player.ActionExecutor;
import com.pelvalia.player.R;

/**
 * Lists every action of a layer or POI. Its state comes through the constructor, so the
 * no-argument constructor lint check is suppressed. The state is not saved: the list the fragment
 * manager recreates (after a rotation) closes.
 */
@SuppressLint("ValidFragment")
public class ActionListDialog extends DialogFragment {

    private static final String TAG = ActionListDialog.class.getSimpleName();

    private final Layer20 layer;
    private final POI poi;
    private final Action[] actions;
    private final ActionExecutor callback;

    public ActionListDialog(Layer20 layer, POI poi, Action[] actions,
            ActionExecutor callback) {
        this.layer = layer;
        this.poi = poi;
        this.actions = actions;
        this.callback = callback;
    }

    public ActionListDialog() {
        this(null, null, null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (actions == null) {
            // Turning dialog display off before dismiss keeps the fragment from creating its
            // dialog, so onCreateDialog is not used with null actions.
            setShowsDialog(false);
            dismiss();
        }
    }

    public void showDialog(FragmentManager manager) {

        final FragmentTransaction ft = manager.beginTransaction();

        // Any fragment already under this tag is removed in the same transaction that adds this
        // one.
        final Fragment prev = manager.findFragmentByTag(TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        // Because the transaction is on the back stack, Back reverses it.
        ft.addToBackStack(null);

        show(ft, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        PoiActionAdapter poiActionAdapter = new PoiActionAdapter(getActivity(), layer,
                poi, actions, callback);
        poiActionAdapter.setListener(new DismissOnActionFilter(this));

        return new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setAdapter(poiActionAdapter, null)
                .setTitle(poi == null ? R.string.layer_actions : R.string.spot_actions)
                .create();
    }

}
