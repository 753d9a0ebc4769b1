/*
 * Bar that shows the selected POI of a GeoLayerController: title, description, footnote, distance,
 * image and a menu of actions. It listens to the controller's PoiSelection as MapCallbacks and
 * StateListener. Both callbacks only post messages to a BriefInfoHandler, which reads the
 * selection and calls back into refresh, applyLayerStyle and setPoiImage. onStateChanged stores
 * the selection state as displayMode, which refresh maps to a layout: 2 with actions, 0 compact
 * without actions, 3 without the right panel, and anything else hidden. Clicking the bar toggles
 * the selection, and the actions menu routes its clicks back through executeAction.
 */
package com.pelvalia.player.geo.ui.actions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvalia.controller.MapCallbacks;
import com.pelvalia.controller.StateListener;
import com.pelvalia.data.Action;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.player.ActionExecutor;
import com.pelvalia.player.R;
import com.pelvalia.player.geo.controller.GeoLayerController;
import com.pelvalia.ui.LayerStyle;
import com.pelvalia.util.AppServices;

import java.util.ArrayList;
import java.util.List;

/**
 * Bar showing brief information and the actions of the selected POI.
 */
public class BriefInfoView extends LinearLayout implements View.OnClickListener, MapCallbacks, StateListener, ActionExecutor {
    private static final String TAG = BriefInfoView.class.getSimpleName();

	TextView titleView;
	TextView line2View;
	TextView attributionView;
	/**
	 * Set by BriefInfoHandler from the selection; refresh hides the bar while it is null.
	 */
	POI poi;
	/**
	 * Name of the layer whose style is applied; applyLayerStyle skips the work while the name
	 * matches.
	 */
	private String styleKey;
    /**
     * Starts at -100, so a tick that comes before the first full update differs by at least 3 from
     * any distance of 0 or more, and redraws.
     */
    int distance;
	TextView distanceView;
	/**
	 * -1 until the first state arrives, so any state counts as a change.
	 */
	int displayMode = -1;
	ImageView poiImageView;
	final PoiImageLoader imageLoader = new PoiImageLoader(this);
	private BriefInfoViewActionsMenu actionsMenu;
	GeoLayerController layerController;
	private View topBar;
	private View rightPanel;
	private ImageView logoView;    
	private View logoContainer;
	private final LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	private LayerStyle style;
	private Bitmap placeholderImage;
	private Handler updateHandler;

	public BriefInfoView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		distance = -100;
		setOrientation(VERTICAL);
		setVisibility(GONE);
		// Created here without a looper, so its messages run on the thread that builds the view.
		updateHandler = new BriefInfoHandler(this);
    	
		LayoutInflater.from(context).inflate(R.layout.layar_view_biw, this, true);
		titleView = (TextView)findViewById(R.id.briefTitle);
		line2View = (TextView)findViewById(R.id.briefLine2);
		attributionView = (TextView)findViewById(R.id.attribution);
		poiImageView = (ImageView)findViewById(R.id.poiImage);
		topBar = findViewById(R.id.biwTop);
		rightPanel = findViewById(R.id.biwRight);
        logoView = (ImageView) findViewById(R.id.logo);
        logoContainer = findViewById(R.id.logoContainer);
		distanceView = (TextView)findViewById(R.id.distance);
	    actionsMenu = (BriefInfoViewActionsMenu)findViewById(R.id.biwActions);
	    // The menu sends its action clicks to executeAction on this view.
	    actionsMenu.setActionHandler(this);
	    
	    setClickable(true);
	    setOnClickListener(this);
	}
	
	public BriefInfoView(Context context) {
		this(context, null);
	}
	
	/**
	 * Moves both listeners from the old selection to the new one; addMapCallbacks calls
	 * onPoiSelected at once, which posts the first update.
	 */
	public void setLayerController(GeoLayerController controller) {
		if (layerController != null) {
			layerController.getSelection().removeMapCallbacks(this);
			layerController.getSelection().removeStateListener(this);
		}
		layerController = controller;
		if (layerController != null) {
			layerController.getSelection().addMapCallbacks(this);	
			layerController.getSelection().addStateListener(this);
		}
	}
	

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Decoded on each attach and recycled in onDetachedFromWindow.
		placeholderImage = BitmapFactory.decodeResource(getResources(), R.drawable.layar_no_poi_image);
		// The selection keeps listeners in HashSets, so adding this view again after
		// setLayerController does not register it twice.
		if (layerController != null) {
			layerController.getSelection().addMapCallbacks(this);
			layerController.getSelection().addStateListener(this);
		}
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The pending updates, the distance tick and the image load stop; on attach the selection
		// is shown again at once, which starts them again.
		updateHandler.removeCallbacksAndMessages(null);
		imageLoader.cancel();
		if (placeholderImage != null) {
			// The image view lets go of the placeholder before it is recycled.
			poiImageView.setImageBitmap(null);
			placeholderImage.recycle();
		}
		if (layerController != null) {
			layerController.getSelection().removeMapCallbacks(this);
			layerController.getSelection().removeStateListener(this);
		}
	}
	
	@Override
	public boolean onTouchEvent(final MotionEvent e) {
		return super.onTouchEvent(e);
	}
	
	@Override
	public void executeAction(Layer20 layer, POI poi, Action action) {
		// Synchronized on the view, as applyLayerStyle is. A closing action clears the selection
		// before the controller handles the action, so the bar hides as the action runs.
		synchronized (this) {
			if (action != null) {
				if (action.isCloseBiw()) {
					layerController.getSelection().select(null, false);
				}						
			}

			layerController.onPoiActionClicked(poi, action);
		}    	
	}
	
	private List getActionsForMoreItem() {
		ArrayList list = new ArrayList();
		// Returns the actions from index 5 to the end; a POI with 5 or fewer actions gives an
		// empty list.
		for (int i = 5, len = poi.actions.length; i < len; i++) {
			Action action = poi.actions[i];
			list.add(action);
		}
		return list;
	}
	
	@Override
	public void onClick(final View view) {
		POI poi = layerController.getSelection().getSelectedPoi();
		if (poi == null) return;
		
		// Toggles the selection: an active selection is cleared entirely rather than made passive,
		// and a passive one becomes active.
		if (layerController.getSelection().isSelectionActive())
			layerController.getSelection().select(null, false);
		else
			layerController.getSelection().select(poi, true);
	}
	
	@Override
	public void onPoiSelected(final POI poi, final boolean selected) {
		// Each callback pushes message 0 back by 50 ms, so a burst of selection changes leads to
		// one full update.
		updateHandler.removeMessages(0);
		updateHandler.sendEmptyMessageDelayed(0, 50);
	}	
	
	@Override
	public void onStateChanged(final int state) {
		if (displayMode == state) {
			return;
		}
		// Once in mode 4, only state 5 moves the bar out of it.
		if (displayMode == 4) {
			if (state != 5)
				return;
		}		

		displayMode = state;
		// Message 2 makes the handler call refresh with the new mode.
		updateHandler.removeMessages(2);
		updateHandler.sendEmptyMessage(2);
	}	
	
	void applyLayerStyle(final Layer20 layer) {
		synchronized (this) {			
			if (layer == null) return;
			final String layerName = layer.getName();
			// The layer name must not be null here. Re-applying the same layer is skipped, so
			// colours and the logo load happen once per layer name.
			if (layerName.equals(styleKey)) return;
			styleKey = layerName;
			setStyle(LayerStyle.fromLayer(layer));
		}
	}
	private void setStyle(final LayerStyle style) {
		this.style = style;
		if (style == null) return;
		
		titleView.setTextColor(style.titleColor);
		line2View.setTextColor(style.line2Color);
		attributionView.setTextColor(style.attributionColor);
		distanceView.setTextColor(style.attributionColor);
		line2View.setLayoutParams(wrapParams);
		attributionView.setLayoutParams(wrapParams);
		topBar.setBackgroundColor(style.topBackgroundColor);
		rightPanel.setBackgroundColor(style.rightBackgroundColor);
		// The logo is fetched by layer name through the shared image loader into logoView.
		if (styleKey != null)
			AppServices.requireInstance().getImageLoader().loadImage(styleKey, "banner_icon", logoView, null);
	}
	
	final void refresh() {
		if (poi == null) {
			setVisibility(View.GONE);
		}
		else {
			applyLayerStyle(layerController.getLayer());
			// Mode 2 fills the action menu from the layer and POI, while modes 0 and 3 empty it.
			// All three read style without a null check, so a non-null style must already be set.
			if (displayMode == 2) {
				titleView.setMaxLines(2);
				actionsMenu.populate(layerController.getLayer(), poi);
				rightPanel.setBackgroundColor(style.rightBackgroundColor);
				showActions();				
				setVisibility(View.VISIBLE);
			}
			else if (displayMode == 0) {
				rightPanel.setBackgroundColor(style.rightBackgroundColor);
				titleView.setMaxLines(1);
				actionsMenu.clear();
				showActions();
				setVisibility(View.VISIBLE);
			}
			else if (displayMode == 3) {
				rightPanel.setBackgroundColor(style.rightBackgroundColor);
				titleView.setMaxLines(1);
				actionsMenu.clear();
				hideActions();
				setVisibility(View.VISIBLE);
			}	
			else {
				setVisibility(View.GONE);
			}
		}
	}
	
	final void setPoiImage(final Bitmap bitmap) {
		// A null bitmap, as passed by the handler before a new load, shows the placeholder.
		Bitmap image = bitmap != null 
						? bitmap
						: placeholderImage;
		
		poiImageView.setImageBitmap(image);
	}
	
	private void hideActions() {
		rightPanel.setVisibility(View.GONE);
		logoContainer.setVisibility(View.GONE);
		if (style != null) {
			topBar.setBackgroundColor(style.topBackgroundColor);
			rightPanel.setBackgroundColor(style.rightBackgroundColor);
		}
	}
	
	private void showActions() {
		rightPanel.setVisibility(View.VISIBLE);
		logoContainer.setVisibility(View.VISIBLE);
		if (style != null) {
			topBar.setBackgroundColor(style.topBackgroundColor);
			rightPanel.setBackgroundColor(style.rightBackgroundColor);
		}
	}

	public void setFragmentManager(FragmentManager manager) {
		actionsMenu.setFragmentManager(manager);
	}	
}
