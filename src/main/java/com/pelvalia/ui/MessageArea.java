/*
 * Lays out its children and, after each draw of them, copies the drawable state of the child with
 * id messageText (pressed, focused and so on) onto its own background, so the whole area reacts
 * like that child. The child is looked up when the view is attached to a window, and its absence
 * is treated as an error.
 */
package com.pelvalia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelvalia.player.R;

import java.util.MissingResourceException;

/**
 * Layout that applies the drawable state of its messageText child to its own
 * background.
 */
public class MessageArea extends RelativeLayout {

    private View messageText;

    public MessageArea(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MessageArea(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageArea(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        messageText = findViewById(R.id.messageText);
        // Throws instead of going on when the layout lacks messageText; the message names an
        // EditText, but any view type is accepted.
        if (messageText == null) {
            throw new MissingResourceException(
                    "messageText widget missed", "EditText", "R.id.messageText");
        }
        super.onAttachedToWindow();
    }

    /**
     * Reflects messageText state changes in our own background.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (messageText != null) {
            Drawable background = getBackground();
            if (background != null) {
                // Copies the child's current state on every draw, so no separate state listener is
                // needed.
                background.setState(messageText.getDrawableState());
            }
        }
    }

}
