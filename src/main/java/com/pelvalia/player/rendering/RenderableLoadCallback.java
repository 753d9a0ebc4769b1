/*
 * Turns a downloaded file into a renderable and hands it to every request pending on the same URL.
 * The media type and size fixed at construction decide how the file becomes a renderable, and
 * onLoaded passes the file path on to loadRenderable. All work on the manager's pendingImageLoads
 * and imageRenderables maps happens under the pendingImageLoads lock.
 */
package com.pelvalia.player.rendering;

import com.pelvalia.core.mediatype.MediaType;
import com.pelvalia.core.rendering.Renderable;
import com.pelvalia.data.cache.ImageLoadCallback;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Set;

class RenderableLoadCallback implements ImageLoadCallback {
    
    final RenderableManager manager;
    
    private float height;
    
    private MediaType renderableType;
    
    private float width;
    
    public RenderableLoadCallback(RenderableManager renderablemanager, MediaType mediatype, float width, float height) {
        super();
        manager = renderablemanager;
        this.width = 0.0F;
        this.height = 0.0F;
        renderableType = mediatype;
        this.width = width;
        this.height = height;
    }
    
    @Override
    public void onFailed(String url) {
        synchronized (manager.pendingImageLoads) {
            manager.pendingImageLoads.remove(url);
        }
    }
    
    public void loadRenderable(String url, String filePath) {
        Renderable renderable = null;
        // Images, GIFs and icons become a flat textured renderable of width by height, and models
        // are loaded from the file. Any other type yields no renderable, and nothing further
        // happens.
        switch (renderableType) {
            case IMAGE:
            case GIF:
            case ICON:
                ImageTexture imagetexture = new ImageTexture(filePath);
                renderable = RenderableManager.createRenderableAt(imagetexture, manager.shaderManager, width, height);
                break;
            case MODEL:
                renderable = RenderableManager.createModelRenderable(filePath, manager.shaderManager);
                break;
            default:
        }
        if (renderable != null) {
            synchronized (manager.pendingImageLoads) {
                // The renderable is cached only weakly, keyed by URL, so the cache alone does not
                // keep it alive.
                manager.imageRenderables.put(url, new WeakReference<Renderable>(renderable));
                // Hand the loaded renderable to every request waiting on this URL
                Iterator<RenderableTarget> iterator = ((Set<RenderableTarget>)manager.pendingImageLoads.get(url)).iterator();
                while (iterator.hasNext()) {
                    RenderableTarget request = iterator.next();
                    request.callback.onRenderableLoaded(request.index, renderable);
                }
                manager.pendingImageLoads.remove(url);
            }
        }
    }
    
    @Override
    public void onLoaded(String url, Object result) {
        loadRenderable(url, (String) result);
    }
}
