package com.pelvalia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelvalia.player.R;
import com.pelvalia.share.ShareRequest;
import com.pelvalia.share.ShareResult;
import com.pelvalia.share.ShareUploader;

import java.util.ArrayList;

/**
 * Uploads the share screen's message and image details in the background behind a cancellable
 * progress dialog, then shows the outcome in an alert. onPreExecute shows the progress dialog, and
 * cancelling it cancels the task and finishes the activity. doInBackground builds a ShareRequest
 * from the activity's fields, uploads it and stores the text to show in shareResult. onPostExecute
 * reads that text in showResult.
 */
public class ShareSocialTask extends AsyncTask<Void, Integer, Void> implements DialogInterface.OnCancelListener
{
	final ShareSocialActivity activity;
	
	ProgressDialog progressDialog;
	final Context context;
	/**
	 * Written in doInBackground and read in showResult after the upload.
	 */
	String shareResult;
	
	public ShareSocialTask(ShareSocialActivity activity, Context context) 
	{
		this.activity = activity;
		this.context = context;
	}
	
	@Override
	protected void onPreExecute()
	{
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(activity.getResources().getText(R.string.progress_loading));
		progressDialog.setIndeterminate(true);
		// This task is the dialog's cancel listener, so backing out of the progress dialog
		// triggers onCancel.
		progressDialog.setOnCancelListener(this);
		progressDialog.show();
	}
	
	@Override
	public void onCancel(DialogInterface dialog)
	{
		// cancel(true) may interrupt the upload thread and makes the task skip onPostExecute.
		this.cancel(true);
		activity.finish();
	}
	
	@Override
    protected Void doInBackground(Void... params) 
    {	
    	ArrayList<String> targets = new ArrayList<String>(); 
    	targets.add("developer");
    	
		final StringBuilder targetsProcessed = new StringBuilder();
    	// Targets are joined with commas and the trailing comma is removed; the single target
    	// gives "developer". The list must be non-empty, or deleteCharAt fails at index -1.
    	for (int i = 0; i < targets.size(); i++)
    		targetsProcessed.append(targets.get(i) + ",");
    	
    	targetsProcessed.deleteCharAt(targetsProcessed.length() - 1);
    	
    	final ShareRequest request = new ShareRequest();
    	request.layerName = activity.layerName;
    	request.authPath = activity.getIntent().getStringExtra("layer:authPath");
    	String message = activity.messageEditText.getText().toString();
    	// An empty message leaves request.message as created.
    	if (!TextUtils.isEmpty(message))
    		request.message = message;

    	request.imagePath = activity.imagePath;
    	request.title = activity.shareTitle;
    	request.description = activity.shareDescription;
    	request.imageUrl = activity.shareImageUrl;
    	request.link = activity.shareLink;
    	
    	ShareResult result = ShareUploader.uploadShare(
    			activity.shareType,
    			targetsProcessed.toString(),
    			request);
    	
    	// The success text wins, then a non-empty server error message, then the generic failure
    	// text, which also covers a null result.
    	if (result != null && result.isSuccess())
    		shareResult = activity.getString(R.string.share_success_message);
    	else if (result != null && !TextUtils.isEmpty(result.getErrorMessage()))
    		shareResult = result.getErrorMessage();
    	else
    		shareResult = activity.getString(R.string.share_fail);
    	
    	return null;
    }
	
	protected void showResult(Void result)
	{
		super.onPostExecute(result);
		
		// The progress dialog is dismissed even when the activity is finishing, before the alert
		// is skipped.
		progressDialog.dismiss();
		if (activity.isFinishing())
			return;
		
		new AlertDialog.Builder(activity)
		.setMessage(shareResult)
		.setCancelable(true)
		.setPositiveButton(R.string.ok, new DismissFinishListener(this))
		.show();
	}
	
	@Override
    protected void onPostExecute(Void result) 
    {
    	showResult(result);
    }
}
