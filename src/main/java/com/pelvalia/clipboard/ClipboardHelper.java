/*
 * Copies a string to the system clipboard, choosing the clipboard class by platform level: the
 * android.content one on Honeycomb and later, and the older android.text one before that.
 */
package com.pelvalia.clipboard;

import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardHelper {
	@SuppressWarnings("deprecation")
	public static void copyToClipboard(Context context, String str) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(str);
		} else {
	        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.
	            getSystemService(Context.CLIPBOARD_SERVICE); 
	        clipboard.setText(str);
	    }
	}
}
