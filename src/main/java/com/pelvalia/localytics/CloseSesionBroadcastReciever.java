/*
 * Ends the open analytics session with trigger "1" and starts its upload when the alarm set by
 * LocalyticsHelper.scheduleSessionClose fires.
 */
package com.pelvalia.localytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CloseSesionBroadcastReciever extends BroadcastReceiver{

	public static final String TAG=CloseSesionBroadcastReciever.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		LocalyticsHelper.endSession("1", true,context);
	}

}
