/*
 * Runs a POI action's HTTP request off the UI thread while a progress dialog is shown, then acts
 * on the reply. onPreExecute shows the dialog. doInBackground builds a GET with the params in the
 * query or a POST with form params, attaches cookies for the layer's POI domain, sends it through
 * OAuthHttpClient and returns the body of a 200 or 302 reply, or null otherwise. A 302 Location is
 * kept in redirectUrl, which showResult on the UI thread hands back to the owning
 * FragmentActionExecutor before it dismisses the dialog and toasts any text.
 */
package com.pelvalia.player;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvalia.data.Action;
import com.pelvalia.data.ActionMode;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.util.AppServices;
import com.pelvalia.util.CookieHelper;
import com.pelvalia.util.OAuthHttpClient;
import com.pelvalia.util.RequestParams;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

class ActionUrlFetchTask extends AsyncTask<Void, Void, String> {
  private final Layer20 layer;
  private final Action action;
  private final Activity activity;
  /**
   * Set only by a 302 reply in doInBackground and read in showResult; while it stays null,
   * showResult navigates nowhere.
   */
  private String redirectUrl = null;
  /**
   * Kept so dismissProgress can close it; null whenever no dialog is showing.
   */
  private Dialog progressDialog;
  final FragmentActionExecutor owner;

  public ActionUrlFetchTask(FragmentActionExecutor owner,
      Layer20 layer, Action action, Activity activity) {
    this.owner = owner;
    this.layer = layer;
    this.action = action;
    this.activity = activity;
  }

  /*
   * (non-Javadoc)
   * @see android.os.AsyncTask#onPreExecute()
   */
  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    // onPreExecute runs on the UI thread before doInBackground, so the dialog is visible for the
    // whole request.
    this.progressDialog = showProgress();
  }

  /*
   * (non-Javadoc)
   * @see android.os.AsyncTask#doInBackground(Params[])
   */
  @Override
  protected String doInBackground(Void... params) {
    try {
      AppServices services = AppServices.requireInstance();
      // With no network the result is null, so showResult only dismisses the dialog, with no
      // navigation and no toast.
      if (!services.isNetworkConnected()) {
        return null;
      }
      // The parsed Uri supplies host, port and scheme for the HttpHost below; the request itself
      // is built from the raw url string.
      Uri uri = Uri.parse(action.getUrl());
      HttpUriRequest httpRequest;
      if (action.getMethod() == ActionMode.GET) {
        // For GET the action's params go into the query string of the url.
        String urlWithQuery =
            RequestParams.getInstance()
                .buildUrl(action.getUrl(), action.getParams());
        httpRequest = new HttpGet(urlWithQuery);
      } else {
        HttpPost httpPost = new HttpPost(action.getUrl());
        // For POST the params go in as form fields, and the request returned by addFormParams is
        // the one sent.
        httpRequest =
            RequestParams.getInstance()
                .addFormParams(httpPost, action.getParams());
      }

      // Add cookies to the request to the POI domain
      if (layer.getPoiDomainUrl() != null) {
        String cookies =
            CookieHelper.getInstance()
                .getCookie(layer.getPoiDomainUrl());
        // An empty or missing cookie string skips both headers; when present, the same value is
        // sent in the custom header and as Cookie.
        if (cookies != null && cookies.length() > 0) {
          httpRequest.setHeader("X-Layar-Dev-Cookies",
              cookies);
          httpRequest.addHeader("Cookie", cookies);
        }
      }

      // Uri.getPort gives -1 for a url without an explicit port, which HttpHost takes as the
      // scheme's default port.
      HttpHost host = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
      HttpResponse response = OAuthHttpClient.executeOAuth(host, httpRequest);
      StatusLine statusLine = response.getStatusLine();
      int statusCode = statusLine.getStatusCode();
      if (statusCode == HttpStatus.SC_OK) {
        try {
          return OAuthHttpClient.readResponse(uri.toString(), response);
        } catch (IllegalStateException e) {
          // Could not read response, no activity in response
          return null;
        }
      } else if (statusCode == 302) {
        try {
          // Apache HttpClient matches header names case-insensitively, so a "Location" header is
          // found too.
          Header header = response.getFirstHeader("location");
          if (header != null) {
            redirectUrl = header.getValue();
          }
          // Trimming makes a whitespace-only body empty, so no toast follows the redirect.
          return OAuthHttpClient.readResponse(uri.toString(), response).trim();
        } catch (IllegalStateException e) {
          // Could not read response, no activity in response
          return null;
        }
      }
      // Any other status: its body is consumed, which frees the pooled connection.
      EntityUtils.consume(response.getEntity());
    } catch (IOException e) {
      // Any I/O failure while sending or reading also ends in a null result.
      return null;
    }
    return null;
  }

  
  /**
   * After receiving text response redirect to the url and display the message
   * we received
   */
  protected void showResult(String result) {
    super.onPostExecute(result);
    if (redirectUrl != null) {
      if (redirectUrl.startsWith("layar://") || redirectUrl.startsWith("layarshare")) {
        owner.handleUri(Uri.parse(redirectUrl));
      } else {
        owner.launchWebAction(layer, redirectUrl, action);
      }
    }
    // The dialog closes after navigation is started and before the message toast.
    dismissProgress();
    // TextUtils.isEmpty covers both null and "", so failures and empty bodies show nothing.
    if (!TextUtils.isEmpty(result)) {
      Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
    }
  }

  private Dialog showProgress() {
    // Closes any dialog this task already shows before opening a new one.
    dismissProgress();
    String message;
    // Falls back to the generic processing text when the action has no message of its own.
    if (TextUtils.isEmpty(action.getActivityMessage())) {
      message = activity.getString(R.string.progress_processing);
    } else {
      message = action.getActivityMessage();
    }
    ProgressDialog progressDialog = new ProgressDialog(activity);
    progressDialog.setMessage(message);
    progressDialog.show();
    return progressDialog;
  }

  /**
   * Safely dismiss progress
   */
  private void dismissProgress() {
    if (progressDialog != null) {
      progressDialog.dismiss();
      // Nulling the field makes a second call harmless.
      progressDialog = null;
    }
  }

  @Override
  protected void onPostExecute(String result) {
    // The result handling lives in showResult.
    showResult(result);
  }
}
