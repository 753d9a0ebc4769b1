package com.pelvalia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.pelvalia.player.EventBus;
import com.pelvalia.player.R;
import com.pelvalia.player.events.LayerTitleEvent;

import java.net.URLEncoder;

/**
 * Decides, for the web activity's WebView, which URLs stay in the view and which leave it for
 * YouTube, the audio or video screens, a result returned to the caller, the PDF dialog or an
 * external app chooser. shouldOverrideUrlLoading handles navigations, while handleUrl, run from
 * onPageStarted, catches pages that begin loading anyway (Vimeo, YouTube, PDFs). The urlHandled
 * flag is shared by both paths and, once set, makes handleUrl return at once. onPageFinished sends
 * the page title once, syncs cookies, closes the screen on the return page and replaces the
 * localhost placeholder with the activity's url.
 */
class LayarWebViewClient extends WebViewClient
{
	final WebActivity activity;
	/**
	 * Becomes true once a URL has been handed off, and only the Vimeo and YouTube branches set it.
	 */
	private boolean urlHandled;
	/**
	 * Cleared after the first non-empty title is sent, so later pages send no title.
	 */
	private boolean titlePending = true;
	
	LayarWebViewClient(WebActivity activity)
	{
		this.activity = activity;
	}
	@Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		try {		
			// YouTube gets the first try; when tryOpenInYoutube fails, the URL falls through to
			// the checks below.
			if (activity.isYoutubeUrl(url) && activity.youtubeAvailable) 
			{
				urlHandled = activity.tryOpenInYoutube(url);
				if (urlHandled)
					return true;
			}
			
			// Returning false lets the WebView load https links and any http link outside the
			// open/ prefix itself.
			if (url.startsWith("https"))
				return false;

			if (url.startsWith("http") && 
				!url.startsWith("http://m.arbrowser.example/open/"))
				return false;

			if (url.startsWith("video://"))
			{
				String actualUrl = url.replaceFirst("video://", "http://");
				Intent i = new Intent(view.getContext(), VideoActivity.class);
				i.setData(Uri.parse(actualUrl));
				view.getContext().startActivity(i);
				return true;
			}
			else if (url.startsWith("audio://"))
			{
				String actualUrl = url.replaceFirst("audio://", "http://");
				Intent i = new Intent(view.getContext(), AudioActivity.class);
				i.setData(Uri.parse(actualUrl));
				view.getContext().startActivity(i);
				return true;
			}
			else if (url.startsWith("http://m.arbrowser.example/open/") || url.startsWith("layar://"))
			{
				String dataStr = url.replaceFirst("^http://m\\.arbrowser\\.example/open/", "layar://");
				final Uri uriData = Uri.parse(dataStr);
				Intent resultIntent = new Intent();
				resultIntent.setData(uriData);
				activity.setResult(11, resultIntent);
				activity.finish();
				return true;
			}
			
			Uri uri = Uri.parse(url);
			// getUriType returns only 0, 4, 5, 6 or 7, so these values cover each of its results.
			int type = LayarUriClassifier.getUriType(uri);
			
			// Facebook/Twitter callbacks (4-7) and ordinary links (0) are opened externally
			if (type == 4 ||
				type == 5 ||
				type == 6 ||
				type == 7 ||
				type == 0)
			{
				// YouTube URLs lose their query string before the chooser opens; for example, a
				// URL ending in watch?v=x becomes one ending in watch.
				if (!TextUtils.isEmpty(url) && url.contains("youtube") && url.indexOf("?") != -1)
					uri = Uri.parse(url.substring(0, url.indexOf("?")));
				
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// NEW_TASK is added because the intent is started from the view's context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				view.getContext().startActivity(Intent.createChooser(intent, 
					               "Choose application"));
			}
			return true;
		}
		
		catch (Exception e)
		{
			// Any exception while deciding leaves the URL to the WebView.
			return false;
		}
    }
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String url) {
		
		Log.e(WebActivity.TAG, "onReceivedError errorCode=" + errorCode
					+ " description=" + description
					+ "url=" + url);
	}
	
	private boolean handleUrl(String url)
	{
		if (urlHandled)
			return true;
		
		// Vimeo pages are stopped and handed to an external viewer, and this screen closes.
		if (url.contains("vimeo.com/"))
		{
			activity.webView.stopLoading();
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			activity.startActivity(intent);
			
			activity.finish();
			urlHandled = true;
			return true;
		}

		
		if (activity.isYoutubeUrl(url) && activity.youtubeAvailable) 
		{
			urlHandled = activity.tryOpenInYoutube(url);
			if (urlHandled)
				return true;
		}

		// Only .pdf URLs not already routed through Google Docs (plain or URL-encoded) are
		// intercepted.
		if (!TextUtils.isEmpty(url) && !url.contains("docs.google.com") 
				&& !url.contains(URLEncoder.encode("docs.google.com"))
				&& url.endsWith(".pdf"))
		{
			if (url.startsWith("https") || url.startsWith("http"))
			{
				activity.webView.stopLoading();
				if (activity.pdfViewerAvailable)
				{
					// A new PDF download dialog opens only when no download task exists or the
					// previous one has finished; otherwise loading stops and nothing more happens.
					if (activity.downloadTask == null || activity.downloadTask.getStatus() == AsyncTask.Status.FINISHED)
					{
						activity.pdfUrl = url;
						activity.showDialog(111);
					}
				}
				else
				{
					String googleURL = "http://docs.google.com/gview?embedded=true&url=" + URLEncoder.encode(url);
					final Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(googleURL));
					activity.startActivity(intent);
					activity.finish();
					
					Toast.makeText(activity.getApplicationContext(), 
							R.string.leaving_message, Toast.LENGTH_LONG).show();
				}
				return true;
			}
		}

		return false;
	}
	
    @Override
    public void onPageFinished (WebView view, String url)
    {
    	String title = view.getTitle();
    	if (titlePending && !TextUtils.isEmpty(title))
    	{
    		sendTitleUpdate(title);
    		titlePending = false;
    	}
    	// Cookies are synced on every finished page before the return-page check, which may finish
    	// the activity.
    	CookieSyncManager.getInstance().sync();

		if (url.startsWith("http://dev.arbrowser.example/media/getbacktoapp.html"))
    	{
	    	activity.setResult(Activity.RESULT_OK);
    		activity.finish();
	    	return;
    	}
    	
    	super.onPageFinished(view, url);

    	view.setVisibility(View.VISIBLE);
    	
    	if (activity.url == null) {
    		return;
    	}
    	
    	if (!"http://localhost/".equals(url)) {
    		return;
    	}
    	
    	view.loadUrl(activity.url);
    }
    
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		
		handleUrl(url);
	}
    
    /**
     * Posts only when the launching intent sets SendTitleUpdate.
     */
    private void sendTitleUpdate(String title)
    {
    	boolean titleUpdate = 
    			activity.getIntent()
    			.getBooleanExtra("SendTitleUpdate", false);
    	
    	if (!titleUpdate)
    		return;
    	
    	// getExtras() is non-null here, since the boolean extra above was found true.
    	String actionAsJson = activity.getIntent().getExtras().getString("ActionAsJson");
    	String layerName = activity.getIntent().getExtras().getString("LayerName");
    		
        EventBus.getInstance().post(new LayerTitleEvent(title, layerName, actionAsJson));
    }
}
