package com.pelvalia.player.scenegraph;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds QR code nodes keyed by getImageName(). A node with the same key replaces the earlier one in
 * the map.
 */
public class QrCodeRoot extends JNINode{
	
	private Map codes;

	public QrCodeRoot() {
		super();
		codes = new HashMap();
		setLabel("QR-Codes");
	}
	
	@Override
	public void destroy() {
		// Children are destroyed before the root's own native node.
		for(Iterator i = codes.values().iterator(); i.hasNext();){
			QrCodeNode c = (QrCodeNode)i.next();
			c.destroy();
		}
		super.destroy();
	}

	public QrCodeNode getQrCode(String name){
		return (QrCodeNode) codes.get(name);
	}
	
	public void addQrCode(QrCodeNode code){
		codes.put(code.getImageName(), code);
	}
	
	public Collection getQrCodes(){
		return codes.values();
	}
	
}
