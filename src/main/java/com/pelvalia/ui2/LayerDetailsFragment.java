/*
 * Shows the details of one layer: title, publisher, an HTML description in a WebView, a copyable
 * link, a screenshot and an icon. onStart reads the layer name from the arguments. Unless the
 * fragment already holds a layer with that name, onStart shows a cancelable progress dialog and
 * starts a LayerDetailRequest whose response goes to LayerLoadListener. That listener calls
 * showLayer on success and finishes the activity on failure. The instance is retained across
 * configuration changes, so the loaded layer survives and onCreateView draws it again on the new
 * views.
 */
package com.pelvalia.ui2;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvalia.clipboard.ClipboardHelper;
import com.pelvalia.data.cache.ImageLoader;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.data.layer.ReportProblemSender;
import com.pelvalia.net.LayerDetailRequest;
import com.pelvalia.net.ApiResponseListener;
import com.pelvalia.player.R;
import com.pelvalia.util.AppServices;
import com.pelvalia.util.WebViewCompat;

/**
 * Details for one layer, loaded from the network.
 */
public class LayerDetailsFragment extends Fragment implements DialogInterface.OnCancelListener, View.OnClickListener {
    private static final String TAG = LayerDetailsFragment.class.getSimpleName();

    protected Layer20 layer;
    private View rootView;
    private ImageView screenshotView;
    private ImageView iconView;
    private ProgressBar throbber;
    private TextView titleView;
    private TextView publisherView;
    private WebView descriptionView;
    private TextView urlText;

    /**
     * Created once per fragment instance; because the instance is retained, the same listener and
     * owner outlive a rotation.
     */
    private ApiResponseListener loadListener = new LayerLoadListener(this);
    /**
     * Package-private so that LayerLoadListener can dismiss it and clear it.
     */
    ProgressDialog loadingDialog;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
        // Retaining the instance keeps the layer field across rotation, while the views are
        // rebuilt through onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Any layout returned by getLayoutResId must contain every view id looked up below.
        rootView = inflater.inflate(getLayoutResId(), container, false);

        throbber = (ProgressBar)rootView.findViewById(R.id.throbber);
        publisherView = (TextView)rootView.findViewById(R.id.layer_list_publisher);
        titleView = (TextView)rootView.findViewById(R.id.layer_list_title);
        iconView = (ImageView)rootView.findViewById(R.id.layer_list_icon);
        screenshotView = (ImageView)rootView.findViewById(R.id.layer_screenshot);
        descriptionView = (WebView)rootView.findViewById(R.id.layer_description);
        // A transparent background lets the layout show through behind the description.
        descriptionView.setBackgroundColor(Color.TRANSPARENT);

        rootView.findViewById(R.id.copy_link_button).setOnClickListener(this);
        urlText = (TextView)rootView.findViewById(R.id.layer_url_text);

        // The retained fragment gets fresh views after a rotation: they show the layer it holds.
        if (layer != null) {
            showLayer(layer);
        }
        return rootView;
    }

    protected int getLayoutResId() {
        return R.layout.layar_fragment_layer_details;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The fragment must be created with arguments holding "info:layername", because equals is
        // called on that value.
        String layerName = getArguments().getString("info:layername");
        // The first start, with no layer yet, always sends a request; a later start with the same
        // name skips it, so returning to the screen or rotating does not reload.
        if (layer == null || !layerName.equals(layer.getName())) {
            loadingDialog = new ProgressDialog(getActivity());
            loadingDialog.setMessage(getResources().getText(R.string.progress_loading));
            loadingDialog.setIndeterminate(true);
            loadingDialog.setOnCancelListener(this);
            loadingDialog.show();

            new LayerDetailRequest(layerName)
                    .executeAsync(loadListener);
        }

    }

    @Override
    public void onPause() {
        WebViewCompat.pauseWebView(descriptionView);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause paused the description view.
        descriptionView.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onPrepareOptionsMenu(menu);

        if (layer == null) {
            return;
        }

        // Item id 4 must match the case in onOptionsItemSelected; the item is added only once a
        // layer is loaded.
        menu.add(0, 4, 0, R.string.layer_report_problem)
            .setIcon(R.drawable.layar_ic_menu_report_problem);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 4:
                ReportProblemSender.sendReportProblemEmail(getActivity(), layer);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected void showLayer(Layer20 layer) {
        // A null layer is ignored, so the current views stay as they were.
        if (layer == null) {
            return;
        }
        // Storing the layer lets onStart, the menu and a later onCreateView see it.
        this.layer = layer;
        titleView.setText(layer.getTitle());
        publisherView.setText(layer.getPublisher());

        rootView.findViewById(R.id.linkBar).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.layer_header).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.shadow).setVisibility(View.VISIBLE);

        StringBuilder sb = new StringBuilder();
        // The description is placed into a minimal HTML document as-is, so its markup is rendered,
        // and relative links in it resolve against the fixed base URL.
        sb.append("<?xml version='1.0' encoding='utf-8'?><html><body>");
        sb.append(layer.getDescription());
        sb.append("</body></html>");
        descriptionView.loadDataWithBaseURL("http://viewer.example", sb.toString(), "text/html", "utf-8",
                null);

        // copyLinkToClipboard later reads this text view, not the layer field.
        urlText.setText(this.layer.getLinkUrl());

        ImageLoader manager = AppServices.requireInstance().getImageLoader();

        // The screenshot view is hidden when the layer has no screenshot URL.
        if (layer.firstScreenshotUrl != null) {
            manager.loadPoi(layer.firstScreenshotUrl, screenshotView, null);
        } else {
            screenshotView.setVisibility(View.GONE);
        }

        manager.loadImage(layer.getName(), "icon", iconView, throbber);

        // The report item needs the loaded layer, so the menu is built again.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.copy_link_button) {
            copyLinkToClipboard();
        }

    }

    private void copyLinkToClipboard() {
        // Before a layer is shown the text is empty, which gives the failure toast.
        String layerLink = urlText.getText().toString();
        if (!TextUtils.isEmpty(layerLink)) {
            ClipboardHelper.copyToClipboard(getActivity(), layerLink);
            Toast.makeText(getActivity().getApplicationContext(), R.string.copy_message,
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity().getApplicationContext(), R.string.copy_message_fail,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Canceling the loading dialog finishes the activity, since there is nothing to show.
        getActivity().finish();
    }

}
