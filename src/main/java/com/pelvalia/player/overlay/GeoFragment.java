/*
 * Fragment that runs a geo layer. onCreate reads the layer and an optional URI from its arguments
 * and starts a GeoLayerController with a PoiSelection. It then either waits for a URL or
 * filter-settings result or issues the first request. The inflated view holds a brief-info panel,
 * an audio player and a status view; the status view and layer listener stay bound only from
 * onResume to onPause. Screenshot-fragment attach and detach events from the bus are passed to the
 * brief-info panel as states. Auth and filter-settings screens open for request code 101 through
 * the parent fragment.
 */
package com.pelvalia.player.overlay;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvalia.WebActivity;
import com.pelvalia.controller.LayerController;
import com.pelvalia.controller.LayerUpdateListener;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.player.EventBus;
import com.pelvalia.player.R;
import com.pelvalia.player.events.ScreenshotFragmentAttachedEvent;
import com.pelvalia.player.events.ScreenshotFragmentDetachedEvent;
import com.pelvalia.player.geo.FilterSettingsActivity;
import com.pelvalia.player.geo.controller.GeoLayerController;
import com.pelvalia.player.geo.controller.PoiSelection;
import com.pelvalia.player.geo.ui.StatusView;
import com.pelvalia.player.geo.ui.actions.BriefInfoView;
import com.pelvalia.ui.AudioPlayerView;
import com.pelvalia.ui.LayerDetailsOpener;
import com.pelvalia.util.AppServices;
import com.pelvalia.util.IntentUtils;
import com.pelvalia.util.RequestParams;

import java.util.List;
import java.util.Map;

public class GeoFragment extends BaseLayerFragment implements LayerUpdateListener, LayerDetailsOpener {
    private static final String TAG3 = GeoFragment.class.getSimpleName();

    private View rootView;
    private BriefInfoView briefInfoView;
    private AudioPlayerView audioView;
    private StatusView statusView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        Layer20 layer = null;
        Uri data = null;
        // Arguments may be absent; layer then stays null and the check below throws.
        if (args != null) {
            layer = args.getParcelable("layer");
            data = args.getParcelable("uri");
        }

        // A missing layer is an error, so the fragment never continues without a controller.
        if (layer == null) {
            throw new IllegalArgumentException("Layer not found in arguments");
        } else {
            GeoLayerController controller = new GeoLayerController(layer, AppServices.requireInstance().getLocationProvider());
            controller.setSelection(new PoiSelection(layer));
            // The layer starts with visible false. briefInfoView is still null at this point, so
            // the override below binds nothing; onCreateView binds it later.
            startLayer(controller, data, false);
        }

        // The || short-circuits, so filter settings is tried only when openUrlLayer returns false.
        // While awaitingResult is true, no request is made here.
        awaitingResult = openUrlLayer() || openFilterSettings();
        if (!awaitingResult) {
            // A URI's parameters are applied to the layer builder, and its parsed query becomes
            // the first scheduled request; without a URI, the controller just refreshes.
            if (data != null) {
                layer.newBuilder().applyUriParameters(data);
                Map params = IntentUtils.parseQuery(data);
                getController().scheduleRequest(params);
            } else {
                getController().refresh();
            }
        }

        // Paired with the unregister call in onDestroy.
        EventBus.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * Forwards state 4 to the brief-info panel, but only once a view exists, because briefInfoView
     * is assigned in onCreateView.
     */
    public void onEvent(ScreenshotFragmentAttachedEvent event) {
        if (getView() != null) {
            briefInfoView.onStateChanged(4);
        }
    }

    /**
     * Counterpart for detach, forwarding state 5 under the same view check.
     */
    public void onEvent(ScreenshotFragmentDetachedEvent event) {
        if (getView() != null) {
            briefInfoView.onStateChanged(5);
        }
    }

    /**
     * When the view already exists, a new controller is also bound to the brief-info panel; the
     * cast assumes a GeoLayerController.
     */
    @Override
    protected void startLayer(LayerController controller, Uri uri, boolean visible) {
        super.startLayer(controller, uri, visible);
        if (briefInfoView != null) {
            briefInfoView.setLayerController((GeoLayerController) controller);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layar_fragment_geo, container, false);
        // Top and bottom insets become padding; setInsets repeats this if the insets change after
        // inflation.
        rootView.setPadding(0, insets.top, 0, insets.bottom);

        briefInfoView = (BriefInfoView) rootView.findViewById(R.id.biw);
        // getController() returns the controller started in onCreate, which runs before this
        // method.
        briefInfoView.setLayerController((GeoLayerController) this.getController());
        briefInfoView.setFragmentManager(getFragmentManager());

        audioView = (AudioPlayerView) rootView.findViewById(R.id.audio_view);
        statusView = (StatusView) rootView.findViewById(R.id.status_view);

        return rootView;
    }

    /**
     * Back is consumed only when a visible audio player gets stopped; false lets the caller handle
     * it.
     */
    @Override
    public boolean onBackPressed() {
        return dismissAudioPlayer();
    }

    private boolean dismissAudioPlayer() {
        if (audioView.getVisibility() == View.VISIBLE) {
            audioView.stop();
            return true;
        }
        return false;
    }

    /**
     * Layers that replace filters and have an auth URL open a web page built from that URL and its
     * params; all other layers open filter settings with the layer. Both start from the parent
     * fragment with request code 101, so the result is delivered to that fragment.
     */
    @Override
    public void openLayerDetails() {
        final Layer20 layer = getController().getLayer();

        if (layer.isReplaceFilters() && layer.getAuthUrl() != null) {
            Intent i = new Intent(getActivity(), WebActivity.class);
            String authUrl = RequestParams.getInstance().buildUrl(layer.getAuthUrl(), layer.getAuthParams());
            i.putExtra("UrlToOpen", authUrl);
            i.putExtra("Title", layer.getAuthLabel());
            getParentFragment().startActivityForResult(i, 101);
        } else {
            Intent i = new Intent(getActivity(), FilterSettingsActivity.class);
            i.putExtra("extra:layer", (Parcelable) getController().getLayer());
            getParentFragment().startActivityForResult(i, 101);
        }
    }

    @Override
    protected AudioPlayerView audioPlayerView() {
        return audioView;
    }

    /**
     * Bound here and released in onPause, so status and POI updates arrive only while the fragment
     * is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        statusView.bind(getController().getHelper());
        getController().addLayerListener((LayerUpdateListener) this);
    }

    @Override
    public void onPause() {
        super.onPause();
        statusView.unbind();
        getController().removeLayerListener((LayerUpdateListener) this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSearchRadiusChanged(Layer20 layer, int radius) {

    }

    /**
     * Any POI change, whether added, removed or updated, refreshes the watermark with true.
     */
    @Override
    public void onPoisChanged(Layer20 layer, List added, List removed, List updated) {
        updateWatermark(true);
    }

    /**
     * rootView is null before onCreateView; in that case onCreateView applies the stored insets
     * itself.
     */
    @Override
    public void setInsets(Rect insets) {
        super.setInsets(insets);
        if (rootView != null) {
            rootView.setPadding(0, this.insets.top, 0, this.insets.bottom);
        }
    }
}
