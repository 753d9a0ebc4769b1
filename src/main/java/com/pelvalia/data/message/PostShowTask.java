package com.pelvalia.data.message;

class PostShowTask implements Runnable {

	final Message message;
	final boolean cancelable;

	final MessageManager manager;

	PostShowTask(MessageManager manager, Message message, boolean cancelable) {
		this.manager = manager;
		this.message = message;
		this.cancelable = cancelable;
	}

	@Override
	public void run() {
		// Shown with noCancel set, so it is never marked shown. The stored flag is passed as
		// show's finish argument.
		this.manager.show(this.manager.context, message, null, null, true,
				cancelable, false);

	}
}
