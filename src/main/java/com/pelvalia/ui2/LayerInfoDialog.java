/*
 * A dialog built from a LayerDataRequest, with a title, a description, an icon loaded resized when
 * iconUrl is not empty, and buttons for up to three of its actions. Each button gets an
 * ActionClickListener. When there are more than three actions, the third button becomes an
 * ellipsis that opens an ActionListDialog with every action. State comes only through the
 * constructor, and a recreated instance with null info dismisses itself in onCreate. showDialog
 * replaces any instance under the same tag and adds the transaction to the back stack.
 */
package com.pelvalia.ui2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvalia.data.Action;
import com.pelvalia.data.LayerDataRequest;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.player.ActionExecutor;
import com.pelvalia.player.R;
import com.pelvalia.util.AppServices;

/**
 * Dialog with a layer's message, an optional icon and up to three action buttons. Its state comes
 * through the constructor, so the lint check for a no-argument fragment constructor is suppressed.
 * The state is not saved: the dialog the fragment manager recreates (after a rotation) closes.
 */
@SuppressLint("ValidFragment")
public class LayerInfoDialog extends DialogFragment {

    private static final String TAG = LayerInfoDialog.class.getSimpleName();

    /**
     * layer, poi and callback are package-private because ActionClickListener reads them.
     */
    final Layer20 layer;
    final POI poi;
    private final LayerDataRequest info;
    final ActionExecutor callback;

    public LayerInfoDialog(Layer20 layer, POI poi, LayerDataRequest info, ActionExecutor callback) {
        this.layer = layer;
        this.poi = poi;
        this.info = info;
        this.callback = callback;
    }

    public LayerInfoDialog() {
        this(null, null, null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        if (info == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    public void showDialog(FragmentManager manager) {

        final FragmentTransaction ft = manager.beginTransaction();

        final Fragment prev = manager.findFragmentByTag(TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        show(ft, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Action[] actions = info.actions;
        // For example, null or 0 actions give no buttons, 3 actions give three action buttons, and
        // 5 actions give actionCount 3 with showEllipsis true: actions 0 and 1 get buttons and an
        // ellipsis takes the place of action 2.
        final int fullActionCount = actions == null ? 0 : actions.length;
        final int actionCount = Math.min(fullActionCount, 3);
        final boolean showEllipsis = fullActionCount > 3;

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View layout = inflater.inflate(R.layout.layar_dialog_message_with_icon, null);
        View imageBox = layout.findViewById(R.id.imageBox);
        ImageView image = (ImageView) imageBox.findViewById(R.id.messageIcon);
        ProgressBar throbber = (ProgressBar) imageBox.findViewById(R.id.messageIconProgress);

        ((TextView) layout.findViewById(R.id.message)).setText(info.description);

        if (!TextUtils.isEmpty(info.iconUrl)) {
            imageBox.setVisibility(View.VISIBLE);
            AppServices
                    .requireInstance()
                    .getImageLoader()
                    .loadResized(info.iconUrl, image, throbber);
        } else {
            imageBox.setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(info.title)
                .setView(layout);
        for (int i = 0; i < actionCount; i++) {

            // Only the last button, and only when there are more than three actions, is the
            // ellipsis; its listener still holds actions[2], but opensActionList makes onClick
            // ignore that action.
            final boolean isEllipsis = showEllipsis && (i == actionCount - 1);
            final Action thisAction = actions[i]; // safe because i should never equal actions.length

            ActionClickListener listener = new ActionClickListener(this, isEllipsis, thisAction);
            CharSequence label = isEllipsis ? getText(R.string.ellipsis) : thisAction.getLabel();

            // The index picks the button slot: index 1 is always neutral, while 0 and 2 take the
            // negative and positive slots on Honeycomb and later and swap them before it, so the
            // three actions always land in three separate slots.
            switch (i) {
                case 0:
                    // the platform version decides which button the first and third actions use
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        builder.setNegativeButton(label, listener);
                    } else {
                        builder.setPositiveButton(label, listener);
                    }
                    break;
                case 1:
                    builder.setNeutralButton(label, listener);
                    break;
                case 2:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        builder.setPositiveButton(label, listener);
                    } else {
                        builder.setNegativeButton(label, listener);
                    }
                    break;
            }
        }

        return builder.create();
    }

    /**
     * The list gets the full info.actions array, not just the three actions that had buttons.
     */
    void openActionList() {
        dismiss();
        new ActionListDialog(layer, poi, info.actions, callback).
                showDialog(getFragmentManager());
    }

}
