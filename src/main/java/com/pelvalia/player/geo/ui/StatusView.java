/*
 * Shows the first entry of an ItemRegistry as a bold white status line of at most two lines. bind
 * subscribes the view as an Updatable. Each onChanged from the registry collapses pending work
 * into one handler message, and the handler calls updateText. updateText turns the entry's text or
 * string resource into the shown text, replacing %progress% with sortOrder for style 0. unbind
 * removes the listener and any queued update.
 */
package com.pelvalia.player.geo.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelvalia.util.ItemRegistry;
import com.pelvalia.util.RegistryEntry;
import com.pelvalia.util.Updatable;

public class StatusView extends TextView implements Updatable {
	private static final String TAG = StatusView.class.getSimpleName();
	
	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {
		
		@Override
		public void handleMessage(android.os.Message msg) {
			updateText();
		}
	};
	ItemRegistry source;
	int statusIndex;
	
	public StatusView(Context context) {
		this(context, null);
	}
	
	public StatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		statusIndex = 0;
		
	    setTextSize(14);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextColor(Color.WHITE);
		setShadowLayer(5, 0, 0, Color.BLACK);
		setMaxLines(2);
		
	}

	public void bind(ItemRegistry source) {
		unbind();
		
		statusIndex = 0;
		this.source = source;
		source.addListener(this);
	}
	public void unbind() {
		if (source != null) {
			source.removeListener(this);
			source = null;
		}

		handler.removeMessages(1);		
	}
	
    final void updateText() {
        // Reads at statusIndex, which bind resets to 0.
        RegistryEntry entry = source.get(statusIndex);
        if (entry == null)
        	return;
        
        // An entry with neither text nor a resource id sets no text; onChanged queues another
        // update, so the view keeps checking until the entry gains a value.
        if (entry.intValue == 0
        		&& entry.textValue == null) {
        	onChanged();
        	return;
        }
        
        String text = entry.textValue != null 
        							? entry.textValue 
        							: getResources().getString(entry.intValue);
        
        if (entry.style == 0) {
        	// Example: style 0, sortOrder 7 and the text "Found %progress% results" show "Found 7
        	// results".
        	text = text.replaceAll("%progress%", Integer.toString(entry.sortOrder));
        }
        
        // Text is set only when it differs, so reposting the same status does not reset the view.
        if (!getText().equals(text))
        	setText(text);
    }
	
	@Override
	public void onChanged() {
		// Removing any queued message first makes a burst of changes produce one update.
		handler.removeMessages(1);
		
		if (source.size() > 0) {
			handler.sendEmptyMessage(1);
		}
	}	
}
