package com.pelvalia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.widget.Toast;

import com.pelvalia.data.message.MessageManager;
import com.pelvalia.net.LayarResponse;
import com.pelvalia.player.R;
import com.pelvalia.ui.MessageDialogBuilder;
import com.pelvalia.util.LogUtil;

/**
 * Turns the error code of a LayarResponse into user feedback: a dialog, a toast, a
 * location-provider check or a message posted to MessageManager. handleErrorResponse switches on
 * the code and reports whether it handled it. Its -10 branch and showErrorDialog go through
 * runOnUiThread with a runnable, and the setupCalled flag is passed on to those runnables and to
 * MessageManager as given. The remaining static methods build the maintenance, GPS and
 * no-connection dialogs, each wired to a small click-listener class.
 */
public class ConnectionErrorHandler
{
	private static final String logTag = LogUtil.getTag(ConnectionErrorHandler.class);
	
	/**
	 * The default OK button does nothing beyond closing the dialog.
	 */
	public static void showMaintenanceDialog(Context context)
	{
		showMaintenanceDialog(context, new NoOpClickListener());
	}
	
	public static void showMaintenanceDialog(Context context, DialogInterface.OnClickListener onclick)
	{
		MessageDialogBuilder dialog =
			new MessageDialogBuilder(context, R.string.error_maintenance, false);
		
		dialog.setTitle(R.string.error_maintenance_title)
		.setPositiveButton(R.string.ok, onclick) 
		.create().show();
	}	
	
	/**
	 * Returns true for every listed code except 4, whose result is whatever MessageManager.post
	 * returns, and false for any unlisted code. Codes 30, 42, 45 and 46 return true without
	 * showing anything. For example, code -2 shows the unable_to_connect dialog and returns true.
	 */
	public static boolean handleErrorResponse(Activity activity,
			LayarResponse response, boolean setupCalled, int setupRetryCount,
			boolean isRetry)
	{					
		switch (response.getErrorCode())
		{
			case -10:
			{
				// setupCalled decides whether the runnable shows the no-connection dialog or
				// toasts and finishes the activity.
				ShowConnectionErrorRunnable runnable =
						new ShowConnectionErrorRunnable(
								setupCalled,
								activity);
				activity.runOnUiThread(runnable);
				return true;
			}
			case -3:
				showErrorDialog(activity, R.string.status_something_went_wrong, setupCalled);
				return true;
			case -2:
			case -1:
				showErrorDialog(activity, R.string.unable_to_connect, setupCalled);
				return true;
			case -4: 
				// Code -4 either prompts to enable location or toasts that a location is being
				// waited for.
				checkLocationProviders(activity);
				return true;
			case 10:
				showErrorDialog(activity, R.string.error_layer_deleted, setupCalled);
				return true;
			case 30:
				return true;
			case 4:
				return MessageManager.getInstance().post(setupCalled, response.getMessage());
			case 42:
			case 45:
				//no special handling.
				return true;
			case 46:
				return true;
			case 55:
				showErrorDialog(activity, R.string.error_oauth_timestamp_invalid, setupCalled);
				return true;
			case 56:
				showErrorDialog(activity, R.string.error_oauth_verification_failed, setupCalled);
				return true;
			case 57:
				showErrorDialog(activity, R.string.error_player_expired, setupCalled);
				return true;
			case 911:
				showMaintenanceDialog(activity);
				return true;
		}
		return false;
	}
	
	/**
	 * runOnUiThread lets this be called from any thread; returnOnClick carries the caller's
	 * setupCalled flag into the runnable.
	 */
	private static void showErrorDialog(Activity activity, int errorMsgId, boolean returnOnClick)
	{		
		final int errorId = errorMsgId;
		final Activity errorActivity = activity;
		final boolean returnOnClickFinal = returnOnClick;
		
		errorActivity.runOnUiThread(new ShowErrorDialogRunnable(errorActivity, errorId, returnOnClickFinal));
	}
	
	public static void showGpsDisabledDialog(final Context context)
	{
        // Yes opens the system location-source settings, and No only dismisses.
        new AlertDialog.Builder(context)
				.setMessage(R.string.openGPSSettingPrompt)
				.setTitle(R.string.toast_gps_disabled)
				.setPositiveButton(R.string.yes, new OpenLocationSettingsListener(context))
				.setNegativeButton(R.string.no, new DismissDialogListener()).create()
				.show();
	}
	
	public static void showNoConnectionDialog(final Context context)
	{
	    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    builder.setMessage(R.string.no_connection_message);
	    // The positive button opens wireless settings, and OK only dismisses.
	    builder.setTitle(R.string.error_no_connection)
	    	.setPositiveButton(R.string.no_connection_settings, new OpenWirelessSettingsListener(context))
	    	.setNegativeButton(R.string.ok, new DismissOkListener())
	    	.show();
	}
	
	public static void checkLocationProviders(final Context context)
	{
		// if location provider is disabled, show prompt to enable a provider
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		
		boolean gpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean networkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		
		// The prompt appears only when both the GPS and network providers are off; a single
		// enabled provider is enough to get just the toast.
		if (!gpsProviderEnabled && !networkProviderEnabled)
		{
		    showGpsDisabledDialog(context);
		}
		else
		{
			Toast.makeText(context.getApplicationContext(), 
					R.string.status_waiting_location, Toast.LENGTH_SHORT).show();
		}
	}
}
