/*
 * Cuts text to a line limit with a trailing ellipsis, measuring candidates itself instead of using
 * the platform ellipsize setting. The untruncated text is saved whenever text changes from
 * outside, and layout, text or max-line changes mark the view dirty. The next draw rebuilds the
 * shortened text from that saved copy. Writing the shortened text back is guarded by a flag so it
 * does not replace the saved original.
 */
package com.pelvalia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * <code>TextView</code> that supports multiline text ellipsis.
 * 
 */
public class EllipsizingTextView extends TextView {
	/**
	 * Latest text set from outside; each ellipsis pass starts from it.
	 */
	String fullText;

	/**
	 * 3, unless the TextView constructor has set it through setMaxLines (android:maxLines): this
	 * initializer runs after that constructor.
	 */
	int maxLines = this.maxLines == 0 ? 3 : this.maxLines;

	float lineSpacingMultiplier = 1.0f;

	float lineSpacingExtra = 0.0f;

	/**
	 * True only while this class sets the shortened text, so onTextChanged does not save it as the
	 * original.
	 */
	private boolean updatingText;

	private boolean needsEllipsize;

	private EllipsizeWorker ellipsizer;

	public EllipsizingTextView(Context context) {
		super(context);
		needsEllipsize = true;
	}

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		needsEllipsize = true;
	}

	public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		needsEllipsize = true;
	}

	/**
	 * Does nothing, so the platform ellipsis cannot be turned on through this method.
	 */
	@Override
	public void setEllipsize(TextUtils.TruncateAt where) {
		// Ellipsize settings are not respected
	}

	@Override
	public void setMaxLines(int maxlines) {
		this.maxLines = maxlines;
		needsEllipsize = true;
		super.setMaxLines(maxlines);
	}

	public int getMaxLines() {
		return maxLines;
	}

	@Override
	public void setLineSpacing(float add, float mult) {
		this.lineSpacingExtra = add;
		this.lineSpacingMultiplier = mult;
		super.setLineSpacing(add, mult);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		if (!updatingText) {
			this.fullText = text.toString();
			needsEllipsize = true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (needsEllipsize) {
			// Any platform ellipsis is cleared so it does not combine with the manual one.
			if (super.getEllipsize() != null) {
				super.setEllipsize(null);
			}
			ellipsizeText();
		}
		super.onDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The width may have changed, so the text is measured again on the next draw.
		needsEllipsize = true;
	}

	private void ellipsizeText() {
		// A pass runs only when no worker exists yet or the existing one reports ready.
		if (ellipsizer == null || ellipsizer.isReady()) {
			if (ellipsizer == null) {
				ellipsizer = new EllipsizeWorker(this);
			}
			ellipsizer.start();
			// Reset text to the original saved string
			String newText = fullText;
			// A limit of -1 keeps the full text.
			if (maxLines != -1) {
				Layout layout = buildLayout(newText);
				if (layout.getLineCount() > maxLines) {
					// Cuts at the end of the last allowed line, e.g. with maxLines 3 at
					// layout.getLineEnd(2), then trims trailing whitespace.
					String tempText = fullText.substring(0, layout.getLineEnd(maxLines - 1)).trim();
					int index = -1;
					layout = buildLayout(tempText + "...");
					// Drop trailing words until the ellipsized text fits
					while (layout.getLineCount() > maxLines) {
						// Removes the last word each round; once no space is left the text is kept
						// as it is, even if it still overflows.
						index = tempText.lastIndexOf(' ');
						if (index == -1) {
							break;
						}
						tempText = tempText.substring(0, index);
						layout = buildLayout(tempText + "...");
					}
					newText = tempText + "...";
				}
			}
			// Skipped when the text already matches, which avoids a needless reset and relayout.
			if (!newText.equals(getText())) {
				updatingText = true;
				try {
					setText(newText);
				} finally {
					updatingText = false;
				}
			}
		}
		// Cleared even when the worker was not ready, so that pass is skipped until something
		// marks the view dirty again.
		needsEllipsize = false;
	}

	private Layout buildLayout(String text) {
		// Text width is the view width minus horizontal padding, with the same line spacing the
		// view itself uses.
		return new StaticLayout(text, getPaint(), getWidth()
				- getPaddingLeft() - getPaddingRight(), Layout.Alignment.ALIGN_NORMAL,
				lineSpacingMultiplier, lineSpacingExtra, false);
	}
}
