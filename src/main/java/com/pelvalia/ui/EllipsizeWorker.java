/*
 * Holds its view and always reports itself ready, so every pass the view asks about goes ahead.
 */
package com.pelvalia.ui;

/**
 * Shortens the text of one EllipsizingTextView; the view asks it before each pass.
 */
class EllipsizeWorker {
	final EllipsizingTextView view;

	EllipsizeWorker(EllipsizingTextView view) {
		this.view = view;
	}

	/**
	 * A pass runs to its end on the UI thread, so the worker is always ready for the next one.
	 */
	boolean isReady() {
		return true;
	}

	void start() {
	}
}
