/*
 * Shows a tip panel with a title, an optional hint with the %appname% placeholder filled in, and
 * either a drawable or a half-size camera snapshot. Repeated showNextTip calls move through
 * increasingly detailed tips. The camera path and rotation must be set before an iconless tip is
 * shown for a snapshot to appear. Only the two-argument constructor inflates layar_tip_view into
 * this view, and the child views are looked up when inflation finishes.
 */
package com.pelvalia.player.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvalia.player.Edition;
import com.pelvalia.player.PlayerConfig;
import com.pelvalia.player.R;

public class TipView extends LinearLayout {
	
	private TipType tipType = TipType.NOTHING_FOUND_1;
	/**
	 * Counts showNextTip calls and decides which tip comes next.
	 */
	private int shownCount = 0;

	private String cameraImagePath;
	private boolean cameraRotated;

	private TextView titleView;
	private TextView textView;
	private ImageView imageView;

	public TipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.layar_tip_view, this);
	}
	
	@SuppressLint("NewApi")
	public TipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TipView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		titleView = (TextView)findViewById(R.id.tip_title);
		textView = (TextView)findViewById(R.id.tip_text);
		imageView = (ImageView)findViewById(R.id.tip_image);		
	}

	public void showNextTip() {
		// Post-increment: the first call shows NOTHING_FOUND_1, the second NOTHING_FOUND_2, and
		// every later call the third tip, whose SDK variant has one hint fewer.
		switch (shownCount++) {
		case 0 : showTip(TipType.NOTHING_FOUND_1); break;
		case 1 : showTip(TipType.NOTHING_FOUND_2); break;
		default : 
			if ( PlayerConfig.getInstance().getPlayerType() == Edition.SDK) {
				showTip(TipType.NOTHING_FOUND_3_SDK);
			}
			else {
				showTip(TipType.NOTHING_FOUND_3);
			}
			break;
		}
	}
	
	public void showBackAtPageTip() {
		showTip(TipType.POINT_BACK_AT_PAGE);
	}
	
	private void showTip(TipType tipType) {
		this.tipType = tipType;
		
		titleView.setText(this.tipType.titleRes);
		// pickHint is called again below, so the text shown is a second random choice, not the
		// hint tested here.
		if (this.tipType.pickHint() != 0) {
			String appName = PlayerConfig.getInstance().getAppName();
			String text = getResources().getString(this.tipType.pickHint());
			text = text.replaceAll("%appname%", appName);
			textView.setText(text);
		}
		else {
			textView.setText("");
		}
		
		// GONE rather than INVISIBLE, so an empty hint takes no space in the layout.
		if("".equals(textView.getText())){
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
		}
		
		// With no camera path set, the image view keeps whatever it showed before.
		if ( this.tipType.iconRes == 0) {
			if ( cameraImagePath != null) {
				Bitmap b = BitmapFactory.decodeFile(cameraImagePath);
				Matrix matrix = new Matrix();
				// Scaling happens before rotation; a 640x480 snapshot becomes 320x240, or 240x320
				// when rotated by 90 degrees.
				matrix.postScale(0.5f, 0.5f);
				if (cameraRotated) {
					matrix.postRotate(90f);
				}
				Bitmap scaledB = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
				imageView.setImageBitmap(scaledB);
			}
		}
		else {
		    imageView.setImageResource(this.tipType.iconRes);
		}
		
		setVisibility(View.VISIBLE);
		
	}
	
	public void hide() {
		setVisibility(View.GONE);
	}
	
	/**
	 * Unlike View.isShown, this checks only this view's own visibility and ignores its ancestors.
	 */
	public boolean isShown() {
		return getVisibility() == View.VISIBLE;
	}

	public void setCameraImagePath(String cameraImagePath) {
		this.cameraImagePath = cameraImagePath;
	}

	public void setCameraRotation(boolean cameraRotated) {
		this.cameraRotated  = cameraRotated;		
	}
}
