package com.pelvalia.player.rendering;

class TextureRequest {
    
    final ModelLoadListener callback;
    
    final boolean mipmap;
    
    final boolean wrap;
    
    public TextureRequest(ModelLoadListener modelloadlistener, boolean flag, boolean flag1) {
        super();
        callback = modelloadlistener;
        mipmap = flag;
        wrap = flag1;
    }
}
