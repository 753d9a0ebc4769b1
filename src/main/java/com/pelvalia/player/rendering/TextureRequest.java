/*
 * One waiting texture request: the listener to notify, plus the mipmap and wrap flags that form
 * its cache key.
 */
package com.pelvalia.player.rendering;

class TextureRequest {
    
    final ModelLoadListener callback;
    
    final boolean mipmap;
    
    final boolean wrap;
    
    public TextureRequest(ModelLoadListener callback, boolean mipmap, boolean wrap) {
        super();
        this.callback = callback;
        this.mipmap = mipmap;
        this.wrap = wrap;
    }
}
