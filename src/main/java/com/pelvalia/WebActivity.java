/*
 * Hosts a WebView that opens the UrlToOpen extra, or the default about URI, with JavaScript, DOM
 * storage, file access and geolocation on, optionally sending POST data through an auto-submitting
 * form. Page progress and downloads go to ProgressChromeClient and DownloadStartListener, which
 * use this activity's package-private fields, and page navigation to LayarWebViewClient. A PDF
 * download lives in downloadTask, reports through downloadCallback, is re-bound in onResume and
 * cancelled in onDestroy; dialog 111 asks whether to start it. YouTube links can be handed to an
 * installed YouTube app found once in onCreate.
 */
package com.pelvalia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvalia.data.cache.FileDownloadListener;
import com.pelvalia.data.cache.FileDownloadTask;
import com.pelvalia.localytics.SessionActivity;
import com.pelvalia.player.EventBus;
import com.pelvalia.player.PlayerConfig;
import com.pelvalia.player.R;
import com.pelvalia.player.events.LayerTitleEvent;
import com.pelvalia.util.IntentUtils;
import com.pelvalia.util.RequestParams;
import com.pelvalia.util.WebViewCompat;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebActivity extends SessionActivity {

	static final String TAG = WebActivity.class.getSimpleName();

	// ******** ATTRIBUTES ********* //

	WebView webView;

	/** The root layout. Found in the layout file for this activity. */
	private ViewGroup rootLayout;

	View loadingPanel;

	ProgressBar progressBar;

	/**
	 * Set once in onCreate from the intent or the default; the open-in-browser menu item uses it.
	 */
	String url = null;

	private final WebViewClient webViewClient = new LayarWebViewClient(this);

	/**
	 * URL of the PDF to download; DownloadConfirmListener derives the saved file name from it.
	 */
	String pdfUrl;
	/**
	 * Both flags are computed once in onCreate from what is installed at that moment.
	 */
	boolean youtubeAvailable;
	boolean pdfViewerAvailable;
	/**
	 * Filled as a side effect of isYoutubeInstalled; tryOpenInYoutube needs it non-null to build
	 * its explicit intent.
	 */
	private ResolveInfo youtubeResolveInfo;
	/**
	 * Null when no download runs; set by DownloadConfirmListener, cleared by WebDownloadCallback
	 * when the download ends or is cancelled, and in onDestroy after cancelling an unfinished one.
	 */
	FileDownloadTask downloadTask;
	/**
	 * One callback per activity instance, attached to the task again in onResume.
	 */
	FileDownloadListener downloadCallback = new WebDownloadCallback(this);

	// ******** METHODS ********* //

	/** Called when the activity is first created. It sets up and links to interface components. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    // Window features must be requested before setContentView, so this call has to stay above
	    // it.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.layar_activity_web);

		Intent intent = getIntent();

		rootLayout = (ViewGroup) findViewById(R.id.root_layout);

		// Find the webview.
		webView = (WebView) findViewById(R.id.webview);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		loadingPanel = findViewById(R.id.loadingPanel);
		progressBar = (ProgressBar) findViewById(R.id.loadingProgress);
		progressBar.setIndeterminate(false);
		// Max 100 matches the 0 to 100 progress values WebChromeClient reports, which
		// ProgressChromeClient passes straight to setProgress.
		progressBar.setMax(100);
		progressBar.setProgress(0);

		// Set the title if given in the bundle.
		String title = intent.getStringExtra("Title");
		if (title != null) {
			setTitle(title);
		}

		// Get the URL to open from the bundle. If none specified, use the default URI.
		url = intent.getStringExtra("UrlToOpen");
		if (url == null) {
			url = RequestParams.getInstance().getAboutUri().toString();
		}

		webView.getSettings().setJavaScriptEnabled(true);
		
		webView.getSettings().setAllowFileAccess(true);
		
		webView.getSettings().setDomStorageEnabled(true);

		webView.getSettings().setGeolocationEnabled(true);
		// Geolocation permissions are stored under the app cache directory.
		webView.getSettings().setGeolocationDatabasePath(getCacheDir().getAbsolutePath());
		
		webView.setWebViewClient(webViewClient);

		webView.setWebChromeClient(new ProgressChromeClient(this));

		webView.setDownloadListener(new DownloadStartListener(this));

		// Runs before any page is loaded because isYoutubeInstalled also fills youtubeResolveInfo.
		youtubeAvailable = isYoutubeInstalled();
		pdfViewerAvailable = isPdfViewerInstalled();

		// Report Android 2.1 in the user agent for YouTube pages
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && url.contains("youtube.com/")) {
			String userAgentString = webView.getSettings().getUserAgentString();
			final String marker = "Android ";

			// For a user agent such as "Mozilla/5.0 (Linux; Android 8.0; X) ...", startIdx lands
			// on "Android " and endIdx on the next semicolon, so the result reads "(Linux; Android
			// 2.1; X) ...".
			int startIdx = userAgentString.indexOf(marker);
			int endIdx = userAgentString.indexOf(";", startIdx);

			// specify Android OS version (i.e. 2.1) explicitly
			String newUserAgentString = userAgentString.substring(0, startIdx)
					+ "Android 2.1" + userAgentString.substring(endIdx, userAgentString.length());

			webView.getSettings().setUserAgentString(newUserAgentString);
		}

		// Applied after the YouTube change, so a URL matching both ends up with this user agent.
		if (url.contains("twitter.com")) {
			String userAgent = "Mozilla/5.0 AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
			webView.getSettings().setUserAgentString(userAgent);
		}

		// if POST data is provided, load the generated HTML instead of the URL
		if (intent.getExtras() != null && intent.getBooleanExtra("Post", false)) {
			// With Post set but no PostData bundle, nothing is loaded at all.
			Bundle postData = intent.getBundleExtra("PostData");
			if (postData != null) {
				String html = buildPostHtml(webView, url, postData);
				if (html != null) {
					webView.loadData(html, "text/html", "utf-8");
				}
			}
		} else {
			// Defaults are copied into a fresh map so adding Referer leaves the config's own
			// headers untouched.
			Map<String, String> extraHeaders = new HashMap<String, String>();
			extraHeaders.putAll(PlayerConfig.getInstance().getDefaultHeaders());

			if (intent.hasExtra("Referer"))
				extraHeaders.put("Referer", intent.getStringExtra("Referer"));

			webView.loadUrl(url, extraHeaders);
		}

		// Runs last and reads the Title extra again for the action bar title.
		initActionBar();
	}

	private void initActionBar() {
		ImageView actionBarLogo = (ImageView) findViewById(R.id.home);
		actionBarLogo.setImageResource(PlayerConfig.getInstance().getIconResId());

		((TextView) findViewById(R.id.action_bar_title)).setText(getIntent().getStringExtra("Title"));

		// Refresh reloads the current page and share sends the current page URL.
		findViewById(R.id.btn_refresh).setOnClickListener(new ReloadClickListener(this));
		findViewById(R.id.btn_share).setOnClickListener(new ShareClickListener(this));
	}

	@Override
	protected void onResume() {
		// Cookie sync is started here and stopped in onPause, so it runs only while the activity
		// is resumed.
		CookieSyncManager.getInstance().startSync();
		// onPause paused the page.
		webView.onResume();
        // A running download gets this activity's callback again, so its progress reaches the
        // current views after a pause.
        if (downloadTask != null) {
            downloadTask.setListener(downloadCallback);
        }
		super.onResume();
	}

	@Override
	protected void onPause() {
		CookieSyncManager.getInstance().stopSync();
		// WebViewCompat pauses the page; webView.onResume in onResume reverses it.
		WebViewCompat.pauseWebView(webView);
		super.onPause();
	}

	// Ignore the search key.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_SEARCH == keyCode)
			return false;

		return super.onKeyDown(keyCode, event);
	}

    @Override
    protected Dialog onCreateDialog(int id) {
        switch(id) {
            // Id 111 is the yes or no download question; yes starts the PDF download, no finishes
            // the activity.
            case 111:
                return createDownloadDialog();

            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * A page with a form of the POST data that sends itself to the url once loaded.
     */
    private String buildPostHtml(WebView wv, String url, Bundle args) {
		// Html-encoding the url, keys and values keeps quotes or angle brackets from breaking the
		// markup; for key "q" and value 5 one field reads <input type="hidden" name="q"
		// value="5"/>, any value type being turned into text with String.valueOf.
		StringBuilder html = new StringBuilder("<html><body onload=\"document.forms[0].submit()\">");
		html.append("<form method=\"post\" action=\"").append(TextUtils.htmlEncode(url)).append("\">");
		for (String key : args.keySet()) {
			html.append("<input type=\"hidden\" name=\"").append(TextUtils.htmlEncode(key))
					.append("\" value=\"").append(TextUtils.htmlEncode(String.valueOf(args.get(key)))).append("\"/>");
		}
		return html.append("</form></body></html>").toString();
	}

	/** Checks if Youtube is on the system */
	private boolean isYoutubeInstalled() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://"));
		// Besides the return value, the lookup result is kept for tryOpenInYoutube.
		youtubeResolveInfo = IntentUtils.findResolveInfo(this, intent, "com.google.android.youtube");
		return youtubeResolveInfo != null;
	}

	/** Checks if a PDF viewer is on the system */
	private boolean isPdfViewerInstalled() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setType("application/pdf");
		return IntentUtils.canHandleIntent(this, intent);
	}

	private String extractYoutubeId(String inputUrl) {
		if (TextUtils.isEmpty(inputUrl)) {
			return null;
		}
		// The lookbehind needs a literal "?v=", so "watch?v=abc123&t=10" yields "abc123", while
		// "watch?feature=x&v=abc123" yields null because v is not the first parameter.
		final Pattern regex = Pattern.compile("(?<=\\?v=)[^&=#\\?]+");
		Matcher matcher = regex.matcher(inputUrl);
		try {
			return matcher.find() ? matcher.group() : null;
		} catch (Exception ex) {
			return null;
		}
	}

    @Override
    protected void onDestroy() {
        // Remove and destroy the webview.
        if (rootLayout != null && webView != null) {
            // The view is taken out of the layout and its loading stopped before destroy is
            // called.
            rootLayout.removeView(webView);
            webView.stopLoading();
            webView.destroy();
        }

        // Only an unfinished download is cancelled; a finished task has already been cleared by
        // its callback.
        if (downloadTask != null && downloadTask.getStatus() != AsyncTask.Status.FINISHED) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
        super.onDestroy();
    }

    private AlertDialog createDownloadDialog() {
        return new AlertDialog.Builder(this)
                .setMessage(R.string.download_message)
                .setPositiveButton(getString(R.string.yes), new DownloadConfirmListener(this))
                .setNegativeButton(R.string.no, new CancelDialogListener(this))
                .create();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();

		inflater.inflate(R.menu.layar_activity_web, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Hands the url field to any app that can view it, usually a browser.
		if (item.getItemId() == R.id.menu_open_browser) {
			Intent i = new Intent();
			i.setAction(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		// Back walks the page history first; only with no history left does the activity close.
		if (webView.canGoBack()) {
			webView.goBack();
			return;
		}

		// Otherwise defer to system default behavior.
		super.onBackPressed();
	}

	final boolean isYoutubeUrl(String inputUrl) {
		// Plain substring checks, so both "youtube.com/watch?v=x" and "youtu.be/x" match, as does
		// any URL merely containing these strings.
		return inputUrl.contains("youtube.com") || inputUrl.contains("youtu.be");
	}

	final boolean tryOpenInYoutube(String url) {
		String decodedUrl = null;
		try {
			// Decoding turns an encoded "%3Fv%3D" into "?v=" so the id regex can match it; if
			// decoding throws, decodedUrl stays null and extractYoutubeId returns null.
			decodedUrl = URLDecoder.decode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// intentionally ignore
		}

		// extract video id from URL
		String videoId = extractYoutubeId(decodedUrl);

		// Both an id and a resolved YouTube activity are needed; otherwise false is returned and
		// the URL is left to the caller.
		if (!TextUtils.isEmpty(videoId) && youtubeResolveInfo != null) {
			// create intent to open the YouTube app with the video ID
			webView.stopLoading();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + videoId));

			// The explicit component sends the intent straight to the resolved YouTube activity
			// rather than letting the system choose.
			intent.setComponent(new ComponentName(youtubeResolveInfo.activityInfo.applicationInfo.packageName,
					youtubeResolveInfo.activityInfo.name));
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(intent);
			// finish only marks the activity for closing, so the title update below still runs,
			// with the video id as title.
			finish();

			notifyTitleUpdate(videoId);
			return true;
		}
		return false;
	}

	private void notifyTitleUpdate(final String title) {
		Bundle extras = getIntent().getExtras();
		boolean sendTitleUpdate = getIntent().getBooleanExtra("SendTitleUpdate", false);
		// Nothing is posted unless the caller set SendTitleUpdate; when it is set the extras
		// bundle exists, so the lookups below cannot hit a null bundle.
		if (!sendTitleUpdate) {
			return;
		}
		String layerName = extras.getString("LayerName");
		String actionAsJson = extras.getString("ActionAsJson");

		EventBus.getInstance().post(new LayerTitleEvent(title, layerName, actionAsJson));
	}

}
