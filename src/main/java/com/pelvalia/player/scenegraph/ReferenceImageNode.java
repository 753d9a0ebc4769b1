package com.pelvalia.player.scenegraph;

import com.pelvalia.core.scenegraph.drivers.ConstantDriver;
import com.pelvalia.core.scenegraph.drivers.Driver;
import com.pelvalia.core.scenegraph.modifiers.AnchorModifier;
import com.pelvalia.core.scenegraph.modifiers.DepthGroupModifier;
import com.pelvalia.core.scenegraph.modifiers.Modifier;
import com.pelvalia.core.scenegraph.modifiers.OpacityModifier;

/** Scenegraph node for a tracked reference image. It holds a constant transformation,
 * an opacity and an anchor point.
 *
 */
public class ReferenceImageNode extends JNINode {
	
	/**
	 * Both names are stored as given; only imageName feeds the label and the depth group.
	 */
	private String imageName;
	private String imageUrl;
	
	/** Constant transform corresponding to the tracked image */
	private ConstantDriver constantDriver;
	
	/** Anchor point for linking items to this image */
	private AnchorModifier anchorModifier;
	
	/** Alpha value of this image */
	private OpacityModifier opacityModifier;

	/** True if the image node is currently tracked */
	private boolean tracked;

	public ReferenceImageNode(String imageName, String imageUrl) {
		super();	
		this.imageName = imageName;
		this.imageUrl = imageUrl;

		this.constantDriver = new ConstantDriver();
		this.anchorModifier = new AnchorModifier();
		this.opacityModifier = new OpacityModifier();
		
		setDrivers(new Driver[] { constantDriver });

		// Depth group derived from the image name
		int imageGroup = imageName != null ? imageName.hashCode() | 1 : 1;
		// The | 1 sets the low bit, so every group is odd and never 0, and a null name falls back
		// to group 1. Different names can still end up in the same group.
		setModifiers(new Modifier[] { anchorModifier, opacityModifier, new DepthGroupModifier(imageGroup) });
		
		setLabel("refimage:" + imageName);
		// The node starts disabled; nothing in this class turns it back on.
		setEnabled(false);
	}

	/** Sets the anchor position to connect items to this image. 
	 *  Negative values are ignored.
	 */
	public void setAnchorPosition(float[] position) {
		// Written as !(x < 0) so zero and NaN pass. A negative value in either of the first two
		// entries drops the whole update. At least two entries are required.
		if (!(position[0] < 0.f) && !(position[1] < 0.f)) {
			anchorModifier.setTargetSize(position);
		}
	}
	
	/** Sets the transform for this image. */
	public void setTransform(float transform[]) {
		constantDriver.setTransform(transform);
	}
	
	/** Returns the transform set with {@link #setTransform(float[])}. */
	public float[] getTransform() {
		return constantDriver.getTransform();
	}
	
	/** Sets opacity for this image */
	public void setOpacity(float opacity) {
		opacityModifier.setOpacity(opacity);
	}
	
	public String getImageName() {
		return imageName;
	}

	/** Mark this node as tracked or not tracked */
	public void setTracked(boolean tracked) {
		// Only a flag; it does not change the enabled state.
		this.tracked = tracked;
	}
	
	public boolean isTracked() {
		return this.tracked;
	}
}
