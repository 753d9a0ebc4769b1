package com.pelvalia;

import android.text.Editable;
import android.text.TextWatcher;

import com.pelvalia.player.R;

/**
 * Updates the remaining-character counter for the share message and enables the share button only
 * for a non-empty message within the limit.
 */
class CharCountWatcher implements TextWatcher
{
	final ShareSocialActivity activity;
	
	private int normalColor;
	private int errorColor;
	
	CharCountWatcher(ShareSocialActivity activity)
	{
		this.activity = activity;
		// Both colours are resolved once here rather than on every keystroke.
		normalColor = activity.getResources().getColor(R.color.details_text_color);
		errorColor = activity.getResources().getColor(R.color.error);
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) 
	{
		// The length is read from the edit text itself rather than from the callback's arguments.
		int charsUsed = activity.messageEditText.getText().length();
		// With a limit of 110, 120 typed characters give -10, shown in the error colour with
		// sharing disabled; an empty message gives 110 and also disables sharing.
		int charsLeft = 110 
				- charsUsed;
		activity.messageLimitView.setText(Integer.toString(charsLeft));
		
		if (charsLeft < 0)
			activity.messageLimitView.setTextColor(errorColor);
		else
			activity.messageLimitView.setTextColor(normalColor);
		
		activity.updateShareButton(charsUsed > 0 && charsLeft >= 0);
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) 
	{
	}
	
	@Override
	public void afterTextChanged(Editable s) 
	{
	}
}
