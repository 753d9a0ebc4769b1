/*
 * Shows a screenshot decoded from the file named by the "path" extra and offers to save or share
 * it. Saving writes a JPEG under the public Pictures folder, in a subfolder named after the app,
 * then tells the media scanner and hides the save button. Sharing builds a menu once and keeps it
 * in shareMenu: an optional hosted-screenshot entry, then every activity that accepts an image
 * send, ordered by ShareTargetComparator. The menu is shown in a MenuDialog whose dismissal goes
 * to ShareChooserDismissListener. startSocialShare passes the layer's details to
 * ShareSocialActivity.
 */
package com.pelvalia;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelvalia.data.layer.Layer20;
import com.pelvalia.localytics.LocalyticsHelper;
import com.pelvalia.localytics.SessionActivity;
import com.pelvalia.player.PlayerConfig;
import com.pelvalia.player.R;
import com.pelvalia.player.overlay.ShareFlags;
import com.pelvalia.player.ui.MenuDialog;
import com.pelvalia.ui.menu.CustomMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Displays a screenshot with buttons to save or share it.
 */
public class ScreenshotActivity extends SessionActivity implements OnClickListener {
		
	private static final String TAG = ScreenshotActivity.class.getSimpleName();
	private Bitmap bitmap;
	private ImageView imageView;
	private boolean shareInProgress = false;
	private long timestamp;
	private Menu shareMenu;
	List<ResolveInfo> shareTargets;
	
	String path;
	String refImage;
	Layer20 layer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layar_activity_screenshot);
		
		Intent intent = getIntent();
		path = intent.getStringExtra("path");
		refImage = intent.getStringExtra("refimage");
		layer = intent.getParcelableExtra("layer");
		// Falls back to the current time when no timestamp extra is given; the timestamp names the
		// saved file.
		timestamp = intent.getLongExtra("timestamp", System.currentTimeMillis());
		
		// Setup listeners
		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);
		
		// decodeFile gives null when the file can't be decoded; saveScreenshot then logs an
		// IOException and saves nothing.
		bitmap = BitmapFactory.decodeFile(path);
		imageView = ((ImageView)findViewById(R.id.screenshot_imageview));
		imageView.setImageBitmap(bitmap);
	}
	
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_save) {
			saveScreenshot();
		} else if (view.getId() == R.id.btn_share) {
			showShareMenu();
		}
	}
	
	private void saveScreenshot() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		// Names are eight date digits, an underscore and six time digits, followed by .jpg.
		String fileName = sdf.format(new Date(timestamp)) + ".jpg";
		PlayerConfig config = PlayerConfig.getInstance();
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), config.getAppName());
		// If the folder can't be made, the stream constructor below throws and the catch logs it.
		file.mkdir();
		file = new File(file, fileName);
		
		try {
			if (bitmap == null) {
				throw new IOException("No screenshot could be read from " + path);
			}
			FileOutputStream out = new FileOutputStream(file);
			// compress answers false when the stream fails, e.g. on a full storage.
			boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			// The stream is closed before the written flag is checked, so it is closed on that
			// failure too.
			out.close();
			if (!written) {
				throw new IOException("The screenshot could not be written to " + file);
			}
			// notify system about the new file
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			mediaScanIntent.setData(Uri.fromFile(file));
			sendBroadcast(mediaScanIntent);
			Toast.makeText(this, R.string.screenshot_saved, Toast.LENGTH_LONG).show();
			// Hidden after a save so the same screenshot isn't saved again.
			findViewById(R.id.btn_save).setVisibility(View.GONE);
			if (layer != null) {
				LocalyticsHelper.logScreenshotShared(layer.getName(), refImage, "library", null);
			}
			ShareFlags.isCapturing = true;
		} catch (IOException e) {
			Log.e(TAG, "Failed to save screenshot", e);
		}
	}
	
	private void showShareMenu() {
		
		if (shareMenu == null) {
			shareMenu = new CustomMenu(this);
			
			// The hosted entry is added only when the layer has a hosted screenshot URL, and it is
			// added before the share targets.
			if (layer != null && layer.getHostedScreenshotUrl() != null) {
				// Fixed item id of the hosted screenshot entry
				shareMenu.add(Menu.NONE, 12345, Menu.NONE, layer.getHostedScreenshotButtonText());
			}
			
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/jpg");
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			PackageManager pm = getPackageManager();
			// Activities that can receive a JPEG send of the screenshot file.
			shareTargets = pm.queryIntentActivities(shareIntent, 0);
			
			// Three fixed packages get priorities 1, 2 and 3 for the comparator; the others keep
			// the priority they resolved with.
			for (ResolveInfo target: shareTargets) {
				if ("com.twitter.android".equals(target.activityInfo.packageName)) {
					target.priority = 1;
				}
				if ("com.facebook.katana".equals(target.activityInfo.packageName)) {
					target.priority = 2;
				}
				if ("com.google.android.apps.plus".equals(target.activityInfo.packageName)) {
					target.priority = 3;
				}
			}
			
			// Sort the intents to show in menu
			ShareTargetComparator comparator = new ShareTargetComparator(this);
			Collections.sort(shareTargets, comparator);
			
			// Menu.NONE is 0, so each target's item id equals its index in the sorted shareTargets
			// list.
			int order = Menu.NONE;
			for (ResolveInfo target: shareTargets) {
				MenuItem itemAdded = shareMenu.add(Menu.NONE, order, Menu.NONE, target.loadLabel(pm));
				
				Intent intent = new Intent();
				intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
				try {
                    Drawable activityIcon = pm.getActivityIcon(intent);
                    // A null icon is only logged; the item is still given it.
                    if (activityIcon == null) {
                    	Log.d(TAG, "Activity icon = null");                    	
                    }
					itemAdded.setIcon(activityIcon);
				} catch (NameNotFoundException e) {
					Log.e(TAG, "Could not load activity icon", e);
				}
				order++;
			}
		}
		
		// A new dialog is made each time, over the cached menu.
		MenuDialog dialog = new MenuDialog(this, shareMenu, true);
		dialog.setOnDismissListener(new ShareChooserDismissListener(this, dialog));
		dialog.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes the activity unless a share is in progress; in that case the default
			// handling runs.
			if (!shareInProgress) {
				finish();
				return true;
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Needs a non-null layer. The screenshot path fills both the image URI key and the image path
	 * key.
	 */
	final void startSocialShare() {
		Bundle params = new Bundle();
		params.putString("layer:name", layer.getName());
		params.putString("share:title", layer.getTitle());
		params.putInt("screen:titleId", R.string.share_screenshot);
		params.putString("share:link", layer.getHostedScreenshotUrl());
		params.putString("hosted:text", layer.getHostedScreenshotButtonText());
		params.putString("layer:imageUri", path);
		params.putString("layer:imagePath", path);
		params.putString("share:type", "screenshot");

		Intent intent = new Intent(this, ShareSocialActivity.class);
		intent.putExtras(params);
		startActivity(intent);
	}
}
