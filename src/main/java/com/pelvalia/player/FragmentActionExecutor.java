package com.pelvalia.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.pelvalia.AudioActivity;
import com.pelvalia.VideoActivity;
import com.pelvalia.WebActivity;
import com.pelvalia.controller.LayerController;
import com.pelvalia.data.Action;
import com.pelvalia.data.ActionMode;
import com.pelvalia.data.ActionType;
import com.pelvalia.data.ActionUtils;
import com.pelvalia.data.IntentLauncher;
import com.pelvalia.data.POI;
import com.pelvalia.data.cache.DataUriUtil;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.share.ShareHelper;
import com.pelvalia.sdk.LayarSDKFragment;
import com.pelvalia.util.IntentUtils;
import com.pelvalia.util.PlayerFileProvider;
import com.pelvalia.util.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Executes {@link POI} actions. These execution methods are responsible for executing
 * everything from click action (when user clicks POI body) and widget actions
 * when user clicks on icons/widgets on POI.
 */
public class FragmentActionExecutor implements ActionExecutor {
  private static final String TAG = FragmentActionExecutor.class
      .getSimpleName();
  /**
   * Package-private so VCardDownloadTask can reach the fragment's activity.
   */
  Fragment fragment;
  private IntentLauncher intentLauncher;
  private ActionUrlFetchTask urlTask;
  private LayerController layerController;
  

  public FragmentActionExecutor(Fragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Takes an {@link Action} and performs it. Action is classified first into
   * one of {@link ActionType}s: AUDIO, VIDEO, LINK, LAYAR, AR, SHARE, ASYNC,
   * VCARD or CUSTOM.
   * 
   * Range limited actions are skipped when the POI lies beyond the range.
   */
  @Override
  public void executeAction(Layer20 layer, POI poi, Action action) {
    // Skip range limited actions when the POI is out of range
    if (action.hasLimit()) {
      // Only a distance strictly greater than the range skips the action; an equal distance still
      // runs it.
      if (poi.distance > action.getAutoTriggerRange()) {
        return;
      }
    }
    // Any type not listed below falls through to default and does nothing.
    ActionType type = ActionUtils.classify(action);
    switch (type) {
    case AUDIO:
      launchAudio(layer, poi, action);
      break;
    case VIDEO:
      launchVideo(layer, poi, action);
      break;
    case LINK:
      launchWebAction(layer, action.getUrl(), action);
      break;
    case LAYAR:
    case AR:
      // LAYAR and AR both go through handleUri, which may refresh the current layer instead of
      // opening a new one.
      handleUri(Uri.parse(action.getUrl()));
      break;
    case SHARE:
        handleShareUri(layer, Uri.parse(action.getUrl()));
        break;
    case ASYNC:
      startAsyncAction(layer, poi, action);
      break;
    case VCARD:
      handleVcard(action);
      break;
    case CUSTOM:
      launchChooser(action, Uri.parse(action.getUrl()));
      break;
    default:
      break;
    }
  }

  /**
   * Only the "message" and "screenshot" types act, compared case-insensitively. Screenshot also
   * needs a LayarSDKFragment; anything else is ignored.
   */
  private void handleShareUri(Layer20 layer, Uri uri) {
      FragmentActivity parentActivity = fragment.getActivity();
      String type = uri.getQueryParameter("type");
      if ("message".equalsIgnoreCase(type)) {
          ShareHelper.shareFromUri(parentActivity, uri);
      } else if ("screenshot".equalsIgnoreCase(type) && fragment instanceof LayarSDKFragment) {
          ((LayarSDKFragment)fragment).openScreenshotMode();
      }
  }

  private void startAsyncAction(final Layer20 layer, POI poi, Action action) {
    final FragmentActivity parentActivity = fragment.getActivity();
    if (parentActivity == null) {
      reportError("no activity");
      return;
    }
    // At most one async fetch runs at a time; a pending task is cancelled, with interruption,
    // before the new one replaces it.
    if (urlTask != null) {
      urlTask.cancel(true);
    }
    urlTask = new ActionUrlFetchTask(this, layer, action, parentActivity);
    urlTask.execute();
  }

  private void launchChooser(Action action, Uri uri) {
    Activity parent = fragment.getActivity();
    Intent intent = new Intent(Intent.ACTION_VIEW);
    // The internal content type is left off the intent, so handlers are matched by the URI alone.
    if ("application/vnd.layar.internal".equals(action.getContentType())) {
      intent.setData(uri);
    } else {
      intent.setDataAndType(uri, action.getContentType());
    }
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    Intent chooser = Intent.createChooser(intent, getString(R.string.action_chooser_title));
    parent.startActivity(chooser);
  }
  
  private CharSequence getString(int resId) {
    // Requires the fragment to be attached. It returns null only when the base context is null.
    Context base = fragment.getActivity().getBaseContext();
    if (base != null) {
      return base.getText(resId);
    }
    return null;
  }

  private void launchAudio(Layer20 layer, POI poi, Action action) {
    Activity parentActivity = fragment.getActivity();
    Uri uri = Uri.parse(action.getUrl());
    
    Intent intent = new Intent(parentActivity, AudioActivity.class);
    intent.setData(uri);
    // Audio goes through the injected launcher when one is set; video always starts directly from
    // the activity.
    if (intentLauncher == null) {
      parentActivity.startActivity(intent);
    } else { 
      intentLauncher.launchIntent(intent);
    }
  }

  private void launchVideo(Layer20 layer, POI poi, Action action) {
    Activity parentActivity = fragment.getActivity();
    Uri uri = Uri.parse(action.getUrl());
    Intent intent = new Intent(parentActivity, VideoActivity.class);
    intent.setData(uri);
    parentActivity.startActivity(intent);
  }

  /**
   * Handle Layar URI locally when it points to the current layer.
   * Otherwise the URI is opened in the Layar app.
   */
  void handleUri(Uri uri) {
    if (uri == null) {
      return;
    }
    // If no layer controller is found (intent launched actions),
    // just go ahead and use the VIEW intent
    if (layerController == null) {
      openUri(uri);
      return;
    }
    String scheme = uri.getScheme();
    if (scheme.equals("layarshare")) {
      // Ignored
      return;
    } if (scheme.equals("layar")) {
      String layerName = uri.getAuthority();
      if (TextUtils.isEmpty(layerName)) {
        reportError("layer name not found.");
        return;
      }
      Map requestParams = IntentUtils.parseQuery(uri);
      Layer20 currentLayer = layerController.getLayer();
      // The same layer is refreshed in place with the URI's query parameters; any other layer is
      // handed to openUri.
      if (layerName.equals(currentLayer.getName())) {
        layerController.forceRefresh(requestParams);
      } else {
        openUri(uri);
      }
    } else {
      openUri(uri);
    }
  }

  private void openUri(Uri uri) {
    PlayerConfig config = PlayerConfig.getInstance();
    // In the LAYAR edition an SDK fragment opens the layer itself, before the activity or
    // installed packages are checked.
    if (config.getPlayerType() == Edition.LAYAR &&
        fragment instanceof LayarSDKFragment) {
      ((LayarSDKFragment)fragment).openLayer(uri);
      return;
    }
    Activity activity = fragment.getActivity();
    if (activity == null) {
      return;
    }
    // The VIEW intent is only sent when the com.pelvalia package is installed; otherwise a download
    // dialog is shown.
    if (PlayerApplication.isLayarInstalled(activity)) {
      Intent androidIntent = new Intent(Intent.ACTION_VIEW);
      androidIntent.setData(uri);
      activity.startActivity(androidIntent);
    } else {
      // Prompt user to install Layar
      promptDownloadLayar();
    } 
  }

  private void promptDownloadLayar() {
    FragmentActivity activity = fragment.getActivity();
    DownloadLayarClickListener listener = new DownloadLayarClickListener(this, activity);
    new AlertDialog.Builder(activity)
        .setTitle(R.string.download_layar_title)
        .setMessage(R.string.download_layar_description)
        .setPositiveButton(R.string.download_layar_button, listener)
        .setNegativeButton(R.string.cancel, null)
        .setCancelable(true)
        .show();
  }
  
  void launchWebAction(Layer20 layer, String url, Action action) {
    Activity parent = fragment.getActivity();
    Intent intent = new Intent(parent, WebActivity.class);
    intent.putExtra("Title", layer.getTitle());
    intent.putExtra("Referer", "http://m.arservices.example/open/" + layer.getName());
    // POST passes the parameters as a Bundle under "PostData" and keeps the given url. Any other
    // method adds the action's params to the url.
    if (action.getMethod() == ActionMode.POST) {
      Map params = RequestParams.getInstance().parseParams(action.getParams());
      Bundle b = new Bundle(params.size());
      for (Object obj : params.entrySet()) {
        Map.Entry entry = (Map.Entry) obj;
        // Keys and values are cast to String, so parseParams must yield String entries.
        b.putString((String)entry.getKey(), (String)entry.getValue());
      }
      intent.putExtra("Post", true);
      intent.putExtra("PostData", b);
    } else {
      url = RequestParams.getInstance().buildUrl(url, action.getParams());
    }
    intent.putExtra("UrlToOpen", url);
    intent.putExtra("SendTitleUpdate", true);

    intent.putExtra("LayerName", layer.getName());
    intent.putExtra("ActionAsJson", action.getUrl());
    fragment.startActivityForResult(intent, 2340);
  }

  void handleVcard(Action action) {
    if (fragment == null) {
      return;
    }
    Uri uri = Uri.parse(action.getUrl());
    // A file URI is viewed through its content URI. A data URI is written to a temp file and
    // re-dispatched as a file URI. An http URI is downloaded asynchronously and then re-dispatched. Other schemes do
    // nothing.
    if ("file".equals(uri.getScheme())) {
      try {
        // Try to handle vcard by passing it to other apps
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(PlayerFileProvider.getUri(fragment.getActivity(), new File(uri.getPath())),
            action.getContentType());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Activity activity = fragment.getActivity();
        activity.startActivity(intent);
      } catch (ActivityNotFoundException e) {
        Log.e(TAG, "Could not launch vcard action");
      }
    } else if ("data".equals(uri.getScheme())) {
      // We need to convert the data URI to a file URI, so that other apps can
      // also handle this
      byte[] data = DataUriUtil.decodeDataUri(action.getUrl());
      if (data != null) {
        try {
          Activity activity = fragment.getActivity();
          // Creates a file named "action…vcard" in the app's external files directory; nothing
          // here deletes it.
          File cacheFile = File.createTempFile("action", "vcard", activity.getExternalFilesDir(null));
          FileOutputStream out = new FileOutputStream(cacheFile);
          out.write(data);
          out.close();
          action = ActionUtils.create(action.getContentType(), "file://" + cacheFile.getAbsolutePath());
          // The recursion ends because the new action has a file scheme. uri still holds "data",
          // so the http check below does not fire.
          handleVcard(action);
        } catch (IOException e) {
          // There is not much we can do, file could not be written
          Log.e(TAG, "Could not write vcard to temp file", e);
        }
      }
    }
    // This check is outside the if/else chain and matches only exactly "http".
    if ("http".equals(uri.getScheme())) {
      // Download the file and store it in a temporary directory
      VCardDownloadTask task = new VCardDownloadTask(this);
      task.execute(action);
    }
  }

  /**
   * Has no effect; callers simply return after calling it.
   */
  private void reportError(String string) {
  }

  public void setIntentLauncher(IntentLauncher intentLauncher) {
    this.intentLauncher = intentLauncher;
  }

  public void setLayerController(LayerController controller) {
    this.layerController = controller;
  }
}
