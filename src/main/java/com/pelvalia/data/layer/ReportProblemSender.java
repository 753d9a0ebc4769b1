/*
 * Opens a chooser to send a problem-report email about a layer, taking the address, subject and
 * body from string resources and putting the layer's title in place of %layername% in the body; a
 * null layer sends nothing.
 */
package com.pelvalia.data.layer;

import android.content.Context;
import android.content.Intent;

import com.pelvalia.player.R;

public class ReportProblemSender {
	public static void sendReportProblemEmail(Context context, Layer20 currentLayer) {
		if (currentLayer == null) return;

		final Intent sendEmail = new Intent(Intent.ACTION_SEND);
		sendEmail.setType("plain/text");
		sendEmail.putExtra(Intent.EXTRA_EMAIL, new String[] { context.getString(R.string.multiple_login_email_address) });
		final String subject = context.getString(R.string.layer_report_problem);
		sendEmail.putExtra(Intent.EXTRA_SUBJECT, subject);
		final String layerNamePlaceholder = "%layername%";
		sendEmail.putExtra(
				Intent.EXTRA_TEXT,
				context.getString(R.string.layer_report_problem_body).replace(
						layerNamePlaceholder, currentLayer.getTitle() ));
		context.startActivity(Intent.createChooser(sendEmail, subject));
	}
}
