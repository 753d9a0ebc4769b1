/*
 * Mutable holder of five colour ints that fromLayer fills from a Layer20; line2Color and
 * attributionColor both take the same text colour.
 */
package com.pelvalia.ui;

import com.pelvalia.data.layer.Layer20;

/**
 * The colours of a layer's brief info view.
 */
public class LayerStyle {
	public int titleColor;
	public int line2Color;
	public int attributionColor;
	public int topBackgroundColor;
	public int rightBackgroundColor;

	/**
	 * Title and text take the layer's title and text colours; the top bar its info view colour,
	 * and the right panel its banner colour.
	 */
	public static LayerStyle fromLayer(Layer20 layer) {
		// The layer must not be null; a null layer throws NullPointerException at the first
		// getter.
		LayerStyle style = new LayerStyle();
		style.titleColor = layer.getTitleColor();
		style.line2Color = layer.getTextColor();
		style.attributionColor = layer.getTextColor();
		style.topBackgroundColor = layer.getBiwBgColor();
		style.rightBackgroundColor = layer.getBannerBgColor();
		return style;
	}
}
