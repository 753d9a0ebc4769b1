/*
 * Cache key for textures: two keys match when their URL and both the mipmap and wrap flags match,
 * and the manager reference plays no part.
 */
package com.pelvalia.player.rendering;

class TextureKey {

    final RenderableManager manager;

    private final String url;
    
    private final boolean mipmap;
    
    private final boolean wrap;
    
    public TextureKey(RenderableManager manager, String url, boolean mipmap, boolean wrap) {
        super();
        this.manager = manager;
        this.url = url;
        this.mipmap = mipmap;
        this.wrap = wrap;
    }
    
    @Override
    public boolean equals(Object obj) {
        boolean flag = true;
        if (obj instanceof TextureKey) {
            TextureKey texturekey = (TextureKey) obj;
            // Keys for the same URL with different flags stay distinct, so one file can be cached
            // as several textures.
            if (!url.equals(texturekey.url) || mipmap != texturekey.mipmap || wrap != texturekey.wrap) {
                flag = false;
            }
        } else {
            flag = super.equals(obj);
        }
        return flag;
    }
    
    @Override
    public int hashCode() {
        int j = url.hashCode();
        int k;
        if (mipmap) {
            k = 0x3039;
        } else {
            k = 0;
        }
        int l;
        if (wrap) {
            l = 0xd431;
        } else {
            l = 0;
        }
        // For example, a URL hashing to h with mipmap on and wrap off gives h + 0x3039, and equal
        // keys always produce equal sums.
        return j + k + l;
    }
}
