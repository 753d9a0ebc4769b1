/*
 * Builds image textures for a finished download and delivers them to each listener waiting on that
 * URL. Every pending TextureRequest is checked against the manager's texture cache by URL plus its
 * mipmap and wrap flags, and the file is decoded only on a miss. The whole pass runs under the
 * pendingTextureLoads lock, so listeners are called while that lock is held.
 */
package com.pelvalia.player.rendering;

import android.util.Log;

import com.pelvalia.core.mediatype.MediaType;
import com.pelvalia.core.model.VideoSource;
import com.pelvalia.data.cache.ImageLoadCallback;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Set;

class TextureLoadCallback implements ImageLoadCallback {
    
    final RenderableManager manager;
    
    private MediaType renderableType;
    
    public TextureLoadCallback(RenderableManager renderablemanager, MediaType mediatype) {
        super();
        manager = renderablemanager;
        renderableType = mediatype;
    }
    
    @Override
    public void onFailed(String url) {
        synchronized (manager.pendingTextureLoads) {
            manager.pendingTextureLoads.remove(url);
        }
    }
    
    public void loadTextures(String url, String filePath) {
        // Only IMAGE and GIF are turned into textures.
        if (renderableType != MediaType.IMAGE && renderableType != MediaType.GIF) {
            return;
        }
        synchronized (manager.pendingTextureLoads) {
            Iterator<TextureRequest> iterator = ((Set<TextureRequest>) manager.pendingTextureLoads.get(url)).iterator();
                while (true) {
                    if (!iterator.hasNext()) break;
                    TextureRequest texturerequest = iterator.next();
                    TextureKey texturekey = new TextureKey(manager, url, texturerequest.mipmap, texturerequest.wrap);
                    // A hit here covers several requests with the same flags: the first one
                    // decodes and caches the texture, and the rest reuse it.
                    VideoSource videoSource = manager.getCachedTexture(texturekey);
                    if (videoSource != null) {
                        texturerequest.callback.onModelLoaded(videoSource);
                        continue;
                    }
                    ImageTexture imagetexture = new ImageTexture(filePath, texturerequest.mipmap, texturerequest.wrap);
                    // If decoding yields no image, the request is logged and skipped, and its
                    // listener is not called.
                    if (!imagetexture.hasImage()) {
                        Log.d(RenderableManager.LOG_TAG, (new StringBuilder()).append("Failed to load texture: ").append(url).toString());
                        continue;
                    }
                    manager.textureCache.put(texturekey, new WeakReference<VideoSource>(imagetexture));
                    texturerequest.callback.onModelLoaded(imagetexture);
                }
                // The URL's pending set is cleared after the loop, whatever each request's
                // outcome.
                manager.pendingTextureLoads.remove(url);
        }
    }
    
    @Override
    public void onLoaded(String url, Object result) {
        loadTextures(url, (String) result);
    }
    
}
