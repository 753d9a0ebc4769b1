/*
 * Base fragment that binds one LayerController at a time to the player. startLayer swaps the
 * controller, wires in the action executor and this fragment as callback, announces the change
 * with a LayerChangedEvent and starts the first fetch. The lifecycle hooks stop refreshing and the
 * audio player on pause or stop, and refresh again on resume only if the controller was running. A
 * POI-entry subscriber is registered only between resume and pause. Sign-in and filter screens are
 * started through the parent fragment, and onActivityResult routes their results by request code
 * back into the controller's layer and refresh; subclasses supply the audio player view.
 */
package com.pelvalia.player.overlay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.pelvalia.WebActivity;
import com.pelvalia.controller.LayerController;
import com.pelvalia.controller.LayerFragmentCallbacks;
import com.pelvalia.data.Action;
import com.pelvalia.data.ActionUtils;
import com.pelvalia.data.LayerDataRequest;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.player.ActionExecutor;
import com.pelvalia.player.PlayerConfig;
import com.pelvalia.player.EventBus;
import com.pelvalia.player.R;
import com.pelvalia.player.events.LayerChangedEvent;
import com.pelvalia.player.geo.FilterSettingsActivity;
import com.pelvalia.player.rendering.renderable.PoiEntry;
import com.pelvalia.sdk.LayarSDKClient;
import com.pelvalia.ui.AudioPlayerView;
import com.pelvalia.ui2.ActionListDialog;
import com.pelvalia.ui2.LayerInfoDialog;
import com.pelvalia.util.IntentUtils;
import com.pelvalia.util.RequestParams;

import java.util.ArrayList;
import java.util.Map;

public abstract class BaseLayerFragment extends Fragment implements LayerFragmentCallbacks,
    com.pelvalia.data.IntentLauncher
{
  private static final String TAG = BaseLayerFragment.class.getSimpleName();

  LayerController controller;

  protected ActionExecutor layarView;

  protected LayarSDKClient sdkClient;

  protected Rect insets = new Rect(0, 0, 0, 0);

  private boolean resumeNeeded = false;

  protected abstract AudioPlayerView audioPlayerView();

  @Override
  public void launchIntent(Intent data)
  {
    // Launched intents are played as audio: the player view is shown and given the intent, and
    // with no audio view the intent is dropped.
    if (audioPlayerView() != null)
    {
      audioPlayerView().show();
      audioPlayerView().play(data, getActivity());
    }
  }

  @Override
  public void onStop()
  {
    if (audioPlayerView() != null)
    {
      audioPlayerView().pause();
    }
    super.onStop();
  }

  protected void startLayer(LayerController controller)
  {
    startLayer(controller, true);
  }

  protected void startLayer(LayerController controller, Uri uri)
  {
    startLayer(controller, uri, true);
  }

  protected void startLayer(LayerController controller, boolean doInitialFetch)
  {
    startLayer(controller, null, doInitialFetch);
  }


  /**
   * Every overload ends here. The previous controller stops refreshing before it is replaced, so
   * the replaced controller does not keep fetching.
   */
  protected void startLayer(LayerController controller, Uri uri,
      boolean doInitialFetch)
  {
    if (this.controller != null)
    {
      this.controller.stopRefresh();
    }

    this.controller = controller;

    // Posted sticky, even for a null controller, so MapFragment, which registers for sticky
    // events, clears its markers and binds to whichever controller is current.
    EventBus.getInstance().postSticky(new LayerChangedEvent(controller));

    if (this.controller != null)
    {
      this.controller.setActionHandler(layarView);
      this.controller.setCallback(this);

      if (doInitialFetch)
      {
        // The URI's query parameters become the first request instead of a plain refresh.
        if (uri != null)
        {
          Map<String, String> filterQuery = IntentUtils.parseQuery(uri);
          this.controller.scheduleRequest(filterQuery);
        }
        else
        {
          this.controller.refresh();
        }
      }
      else
      {
        // With no initial fetch, the URI is kept for openFilterSettings, which passes it to the
        // layer's builder before the filter screen opens.
        pendingUri = uri;
      }
    }

    // Any audio from the previous layer stops whenever a layer starts, including when the new
    // controller is null.
    if (audioPlayerView() != null)
    {
      audioPlayerView().stop();
    }
  }

  public LayerController getController()
  {
    return controller;
  }

  /**
   * Sets the Player view to handle CIW and POI actions.
   */
  public void setLayarView(ActionExecutor value)
  {
    layarView = value;

    if (controller != null)
    {
      controller.setActionHandler(value);
    }
  }

  /**
   * Provide the SDK client implementation.
   */
  public void setSdkClient(LayarSDKClient value)
  {
    sdkClient = value;
  }

  @Override
  public void onResume()
  {
    super.onResume();

    // resumeNeeded comes from isRunning at the last onPause, so a refresh resumes only if the
    // controller was running then; before the first pause it is false.
    if (controller != null && resumeNeeded)
    {
      controller.refresh();
    }
    // The subscriber is the same object that onPause unregisters, so PoiEntry events posted while
    // paused are not handled here.
    EventBus.getInstance().register(eventSubscriber);
  }

  @Override
  public void onPause()
  {
    if (controller != null)
    {
      resumeNeeded = controller.isRunning();
      controller.stopRefresh();
    }
    EventBus.getInstance().unregister(eventSubscriber);

    super.onPause();
  }

  @Override
  public void onLayerDataRequest(final LayerDataRequest request)
  {
    LayerController controller = getController();
    if (controller == null)
    {
      return;
    }

    showDialog(controller.getLayer(), null, request);
  }

  @Override
  public void showMessage(String message)
  {
    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
  }

  protected boolean openUrlLayer()
  {
    // Returns true whenever the controller cannot refresh, even if the layer has no sign-in URL
    // and nothing opens; a true result means the layer cannot load yet, not that a page opened.
    if (!getController().canRefresh())
    {
      Layer20 layer = getController().getLayer();

      String url = layer.getAuthUrl();
      if (url != null)
      {
        Intent intent = new Intent(getActivity(), WebActivity.class);
        intent.putExtra("UrlToOpen", RequestParams.getInstance()
            .buildUrl(url, layer.getAuthParams()));
        intent.putExtra("Title", layer.getAuthLabel());
        // Started through the parent fragment with code 103; on OK, onActivityResult refreshes
        // only if the returned intent carries a data URI.
        getParentFragment()
            .startActivityForResult(intent, 103);
      }
      return true;
    }

    return false;
  }

  protected boolean openFilterSettings()
  {
    // Returns false without opening anything when the layer does not ask for filters at launch.
    if (getController().getLayer().isShowFilterOnLaunch())
    {
      Intent intent = new Intent(getActivity(), FilterSettingsActivity.class);

      if (pendingUri != null)
      {
        controller.getLayer().newBuilder().applyUriParameters(pendingUri);
      }

      intent.putExtra("extra:layer", getController().getLayer());

      getParentFragment()
          .startActivityForResult(intent, 102);
      return true;
    }

    return false;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);

    // On OK, codes 101 and 102 copy filters from a returned layer and 103 reloads. On cancel, only
    // 102 and 103 clear awaitingResult, so a cancelled 101 leaves it as it was.
    if (resultCode == Activity.RESULT_OK)
    {
      switch (requestCode)
      {
      case 101:
      case 102:
        awaitingResult = false;
        applyLayerResult(data);
        break;
      case 103:
        awaitingResult = false;
        reloadIfData(data);
        break;
      }
    }
    if (resultCode == Activity.RESULT_CANCELED)
    {
      switch (requestCode)
      {
      case 102:
        awaitingResult = false;
        break;
      case 103:
        awaitingResult = false;
        break;
      }
    }

    // Result code 11 is checked for any request code: the returned intent becomes an Action and is
    // run with no layer or POI.
    if (resultCode == 11)
    {
      awaitingResult = false;

      Action action = ActionUtils.fromIntent(data);
      layarView.executeAction(null, null, action);
    }
  }

  private Object eventSubscriber = new PoiEntrySubscriber(this);

  /**
   * The event bus calls onEvent by reflection from its own package, so the class is public.
   */
  public static class PoiEntrySubscriber
  {
    final BaseLayerFragment owner;

    PoiEntrySubscriber(BaseLayerFragment owner)
    {
      this.owner = owner;
    }

    public void onEvent(PoiEntry event)
    {
      if (owner.layarView != null)
      {
        // Each PoiEntry event becomes an internal action keyed by event.key and runs against the
        // current layer and the event's POI; with no executor set, the event is dropped.
        Action action = ActionUtils.create("application/vnd.layar.internal", event.key);
        owner.layarView.executeAction(owner.getController().getLayer(), event.poi, action);
      }
    }
  }

  protected boolean awaitingResult;

  /**
   * Set only by startLayer with doInitialFetch false; a later startLayer that fetches leaves it as
   * it was.
   */
  private Uri pendingUri;

  private void applyLayerResult(Intent data)
  {
    // A result without a layer, or without data (the sign-in page's own return under code 101),
    // leaves the current filters unchanged.
    Layer20 updatedLayer = data == null ? null : (Layer20) data.getParcelableExtra("extra:layer");
    if (updatedLayer == null)
    {
      return;
    }

    // Only the filters and the slider's initialized flag and value are copied from the returned
    // layer; every other field of the current layer is kept.
    getController()
        .getLayer()
        .newBuilder()
        .setFilters(updatedLayer.getFilters())
        .setSliderInitialized(updatedLayer.sliderInitialized)
        .setSliderValue(updatedLayer.sliderValue)
        .build();

    getController().forceRefresh();
  }

  private void reloadIfData(Intent data)
  {
    if (hasData(data))
    {
      getController().refresh();
    }
  }

  /**
   * True only when the intent exists and carries a data URI; extras alone do not count.
   */
  private boolean hasData(Intent data)
  {
    if (data == null || data.getData() == null)
    {
      return false;
    }
    return true;
  }

  private Dialog dialog = null;

  private void showDialog(Layer20 layer, POI poi, LayerDataRequest requestHint)
  {
    LayerInfoDialog infoDialog = new LayerInfoDialog(layer, poi, requestHint, layarView);
    infoDialog.showDialog(getFragmentManager());
  }

  protected void updateWatermark(boolean visible)
  {
    Fragment p20hf = getParentFragment();
    if (p20hf == null)
    {
      return;
    }
    View p20view = p20hf.getView();
    if (p20view == null)
    {
      return;
    }
    View watermark = p20view.findViewById(R.id.layar_watermark);
    if (watermark == null)
    {
      // A parent view without the watermark id is treated as a layout error and throws, while a
      // missing parent fragment or parent view only skips the update.
      throw new IllegalStateException("Watermark view not available");
    }
    // The about-page listener is attached on every call, whether or not the watermark ends up
    // visible.
    watermark.setOnClickListener(watermarkClickListener);
    // Shown only when requested and in SDK mode; otherwise it is set INVISIBLE, which, unlike
    // GONE, keeps the view's layout space.
    if (visible
        && PlayerConfig.getInstance().isSdkMode())
    {
      watermark.setVisibility(View.VISIBLE);
    }
    else
    {
      watermark.setVisibility(View.INVISIBLE);
    }
  }

  public View.OnClickListener watermarkClickListener = new AboutClickListener(this);

  public boolean hasActions()
  {
    LayerController controller = getController();
    if (controller != null)
    {
      ArrayList<Action> ciw = controller.getLayer().getCustomCiwList();

      // Same test as showActionsDialog: a missing controller or a null or empty custom list counts
      // as no actions.
      if (ciw != null && ciw.size() > 0)
      {
        return true;
      }
    }

    return false;
  }

  public void showActionsDialog()
  {
    LayerController controller = getController();
    if (controller != null)
    {
      Layer20 layer = controller.getLayer();

      ArrayList<Action> actionsList = layer.getCustomCiwList();
      if (actionsList == null || actionsList.size() == 0)
      {
        return;
      }

      // The dialog takes an array, so the list is copied; the dialog is given no POI.
      Action[] actions = actionsList.toArray(new Action[actionsList.size()]);

      ActionListDialog actionsDialog =
          new ActionListDialog(layer, null, actions, layarView);
      actionsDialog.showDialog(getFragmentManager());
    }
  }

  public void onLayerReady()
  {
  }

  public void setInsets(Rect dimensions)
  {
    // Values are copied into the existing Rect, so the field keeps the same object and the
    // caller's Rect can be reused.
    insets.set(dimensions);
  }
}
