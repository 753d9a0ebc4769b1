package com.pelvalia.data.message;

import android.content.Context;
import android.preference.PreferenceManager;

class PostShowTask implements Runnable {

	final Message message;
	final boolean alwaysShow;

	final MessageManager manager;

	PostShowTask(MessageManager manager, Message message, boolean alwaysShow) {
		this.manager = manager;
		this.message = message;
		this.alwaysShow = alwaysShow;
	}

	@Override
	public void run() {
		// A message is shown once: dismissing its dialog lists its id in "messages:list". With
		// alwaysShow it is shown again; the flag is also passed as show's finish argument.
		Context context = this.manager.context;
		if (!alwaysShow && context != null && PreferenceManager.getDefaultSharedPreferences(context)
				.getString("messages:list", "").contains(":" + message.id + ":"))
			return;
		this.manager.show(context, message, null, null, false,
				alwaysShow, false);

	}
}
