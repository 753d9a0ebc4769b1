/*
 * Lets the user write a Facebook post for either an image, from the image_uri extra, or a link,
 * from the link extra; the image takes precedence. onCreate copies the extras into params, fills
 * the views and opens or reuses the active Session. It loads the user's photo when the session is
 * open and enables posting once publish_actions is held. Login outcomes come back through
 * FacebookSessionCallback and onActivityResult. post sends either a photo upload or a me/feed post
 * asynchronously, hands the response to FacebookShareCallback and finishes at once.
 */
package com.pelvalia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Request.Callback;
import com.facebook.Session;
import com.facebook.Session.OpenRequest;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionLoginBehavior;
import com.pelvalia.player.PlayerConfig;
import com.pelvalia.player.R;
import com.pelvalia.util.AppServices;
import com.pelvalia.util.IntentUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareOnFacebookActivity extends Activity {
	
	protected static final String TAG = ShareOnFacebookActivity.class.getSimpleName();
	
	private EditText messageInput;
	
	private Uri imageUri;
	private Bitmap bitmap;
	
	private ImageView imageToShare;
	private TextView titleView;
	ImageView userPhoto;
	private Button postButton;
	
	private View linkLayout;
	private TextView linkView;
	private TextView linkTitleView;
	private TextView linkDescriptionView;
	
	private Bundle params;
	private boolean showDescription;

	/**
	 * Receives the responses for both photo uploads and feed posts; these arrive after post has
	 * called finish.
	 */
	private Callback uploadCallback = new FacebookShareCallback(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layar_activity_share_on_facebook);
		
		// A copy of the extras, so lookups work even when the intent has none; postFeed sends all
		// of it.
		params = new Bundle();
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			params.putAll(extras);
		}
		// Defaults to true when the extra is absent.
		showDescription = params.getBoolean("show_description", true);
		
		imageToShare = (ImageView) findViewById(R.id.share_on_facebook_image_to_share);
		userPhoto = (ImageView) findViewById(R.id.share_on_facebook_user_photo);
		postButton = (Button) findViewById(R.id.share_on_facebook_post);
		titleView = (TextView) findViewById(R.id.share_on_facebook_window_title);
		messageInput = (EditText) findViewById(R.id.share_on_facebook_message);
		messageInput.setText(params.getString("message"));
		
		linkLayout = findViewById(R.id.share_on_facebook_link_layout);
		linkView = (TextView) findViewById(R.id.share_on_facebook_link);
		linkTitleView = (TextView) findViewById(R.id.share_on_facebook_link_title);
		linkDescriptionView = (TextView) findViewById(R.id.share_on_facebook_link_description);
		
		// Only the key's presence is checked, so an image_uri extra wins over a link even if its
		// value is null.
		if (hasImageUri()) {
			imageUri = params.getParcelable("image_uri");
			bitmap = showImageToShare(imageUri);
		} else if (hasParam("link")) {
			showLink(params.getString("link"));
		}
		
		// The session is opened on first creation. A recreated activity reuses the active session,
		// and opens one when none is set any more (the process was restarted).
		if (savedInstanceState == null || Session.getActiveSession() == null) {
			openSession();
		}

		// This covers a reused session for which openSession was skipped.
		if (isSessionOpen(Session.getActiveSession())) {
			loadUserPhoto();
		}
		
		// This also enables posting for a reused session that already holds publish_actions.
		if (hasPublishPermission(Session.getActiveSession())) {
			enablePosting();
		}
	}
	
	/**
	 * Replaces a missing or closed active session with a new one built for this app before using
	 * it.
	 */
	private void openSession() {
		Session session = Session.getActiveSession();
		if (session == null || session.isClosed()) {
			session = createSession();
			Session.setActiveSession(session);
		}

		// An open session loads the photo and asks for publishing. Otherwise login starts, and its
		// outcome goes to FacebookSessionCallback.
		if (session.isOpened()) {
			loadUserPhoto();
			requestPublishPermission(session);			
		} else {
			requestLogin(session);
		}
	}

	private void requestLogin(Session session) {
		if (isFacebookInstalled()) {
			// With the Facebook app present, login asks for no permissions and publishing is left
			// to requestPublishPermission; otherwise publish_actions is requested at login.
			session.openForRead(createReadRequest(new FacebookSessionCallback(this)));
		} else {
			session.openForPublish(createPublishRequest(new FacebookSessionCallback(this)));
		}
	}

	void requestPublishPermission(Session session) {
		if (hasPublishPermission(session)) {
			enablePosting();
		} else {
			List<String> permissions = new ArrayList<String>(1);
			permissions.add("publish_actions");
			session.requestNewPublishPermissions(new Session.NewPermissionsRequest(this, permissions));
		}
	}

	public void post(View view) {
		// Without an image URI, the typed message and all extras go to the feed; with one, the
		// decoded bitmap is uploaded.
		if (imageUri == null) {
			postFeed();
		} else {
			uploadPhoto();
		}
		// Finishes without waiting; the request keeps running and its result goes to
		// uploadCallback.
		finish();
	}

	private void uploadPhoto() {
		Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), bitmap, uploadCallback);
		request.executeAsync();
	}

	private void postFeed() {
		Bundle postParams = new Bundle(params);
		// Overwrites any message extra with the text now in the input.
		postParams.putString("message", messageInput.getText().toString());
		
		Session session = Session.getActiveSession();
        Request request = new Request(session, "me/feed", postParams, HttpMethod.POST, null);
        request.setCallback(uploadCallback);
        request.executeAsync();
	}

	private Session createSession() {
		Session.Builder builder = new Session.Builder(this);
		// The session's application id is the player token from PlayerConfig.
		builder.setApplicationId(PlayerConfig.getInstance().getPlayerToken());
		return builder.build();
	}
	
	private OpenRequest createReadRequest(StatusCallback status) {
		OpenRequest request = new OpenRequest(this);
		
		request.setCallback(status);
		request.setPermissions(Collections.<String>emptyList());
		// SSO_WITH_FALLBACK tries the installed app's sign-on first and falls back to a dialog.
		request.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
		
		return request;
	}

	private OpenRequest createPublishRequest(StatusCallback status) {
		OpenRequest request = new OpenRequest(this);
		
		request.setCallback(status);
		List<String> permissions = new ArrayList<String>(1);
		permissions.add("publish_actions");
		request.setPermissions(permissions);
		request.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
		
		return request;
	}

	final void loadUserPhoto() {
		PlayerConfig config = PlayerConfig.getInstance();
		String userToken = config.getApiKey();
		// Without an API key the profile image is fetched by FacebookUserIdTask. Otherwise the data
		// manager shows the image stored under that key.
		if (userToken == null) {
			new FacebookUserIdTask(this).execute();
		} else {
			AppServices services = AppServices.requireInstance();
			services.getImageLoader().loadFacebookPicture(userToken, userPhoto);			
		}
	}

	private static boolean hasPublishPermission(Session session) {
		return session != null && session.getPermissions().contains("publish_actions");
	}

	private static boolean isSessionOpen(Session session) {
		return session != null && session.isOpened();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards login and permission results to the active session so its callbacks run.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}

	/**
	 * Switches the layout to photo mode and returns the decoded bitmap, or null when the URI can't
	 * be read.
	 */
	private Bitmap showImageToShare(Uri uri) {
		linkLayout.setVisibility(View.GONE);
		
		imageToShare.setVisibility(View.VISIBLE);
		titleView.setText(R.string.share_on_facebook_write_post);
		postButton.setText(R.string.share_on_facebook_post);
		messageInput.setHint(R.string.share_on_facebook_whats_on_your_mind);
		
		Bitmap bitmap = null;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
			imageToShare.setImageBitmap(bitmap);
		} catch (FileNotFoundException e) {
			Log.e(TAG, "Cannot access image via uri " + uri, e);
		} catch (IOException e) {
			Log.e(TAG, "Cannot access image via uri " + uri, e);
		}
		return bitmap;
	}

	/**
	 * Switches the layout to link mode. The title and description rows are hidden when their
	 * extras are empty, and the description is also hidden when show_description is false.
	 */
	private void showLink(String link) {
		imageToShare.setVisibility(View.GONE);
		
		linkLayout.setVisibility(View.VISIBLE);
		linkView.setText(link);

		if (hasParam("title")) {
			String title = params.getString("title");
			linkTitleView.setText(title);
		} else {
			linkTitleView.setVisibility(View.GONE);
		}

		if (hasParam("description") && showDescription) {
			String description = params.getString("description");
			linkDescriptionView.setText(description);
		} else {
			linkDescriptionView.setVisibility(View.GONE);
		}
		
		titleView.setText(R.string.share_on_facebook_share_link);
		postButton.setText(R.string.share_on_facebook_share);
		messageInput.setHint(R.string.share_on_facebook_add_your_thougth);
	}

	private boolean hasImageUri() {
		return params.containsKey("image_uri");
	}
	
	/**
	 * True only for a non-null, non-empty string extra.
	 */
	private boolean hasParam(String paramName) {
		String value = params.getString(paramName);
		return value != null && value.length() > 0;
	}

	/**
	 * Posting controls are enabled only here, once publish_actions is held.
	 */
	private void enablePosting() {
		postButton.setEnabled(true);
		messageInput.setEnabled(true);
	}
	
	/**
	 * Treats the app as installed when IntentUtils finds a plain-text send handler in its package.
	 */
	private boolean isFacebookInstalled() {
		Intent sampleIntent = new Intent(Intent.ACTION_SEND);
		sampleIntent.setType("text/plain");
		return IntentUtils.findResolveInfo(this, sampleIntent, "com.facebook.katana") != null;
	}

}
