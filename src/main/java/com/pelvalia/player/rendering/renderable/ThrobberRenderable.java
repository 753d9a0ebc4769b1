/*
 * Native spinner renderable: an image resource is decoded into a texture renderable, which alloc
 * receives together with a scale factor.
 */
package com.pelvalia.player.rendering.renderable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;

import com.pelvalia.core.rendering.PickResult;
import com.pelvalia.core.rendering.Renderable;
import com.pelvalia.core.rendering.opengl.shaders.GenericShaderManager;
import com.pelvalia.player.R;
import com.pelvalia.player.rendering.ImageTexture;
import com.pelvalia.player.rendering.RenderableManager;

public class ThrobberRenderable implements Renderable {
  
  private long ptr;
  
  public ThrobberRenderable(Context context, GenericShaderManager shaderManager) {
    // Defaults to the built-in spinner drawable at scale 1.
    this(context, R.drawable.layar_spinner, 1.0f, shaderManager);
  }
  
  public ThrobberRenderable(Context context, int resourceId, float scale, GenericShaderManager shaderManager) {
    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
    Renderable textureRenderable = RenderableManager.createRenderableFlagged(new ImageTexture(bitmap), shaderManager, true);
    ptr = alloc(textureRenderable, scale);
    // The temporary texture renderable is destroyed as soon as alloc returns, so the Java side
    // keeps no reference to it.
    textureRenderable.destroy();
  }
  
  @Override
  protected void finalize() {
    // Finalization deletes only a non-zero handle, so a handle already cleared by destroy is not
    // deleted again.
    if (ptr != 0) {
      delete(ptr);
    }
  }
  
  @Override
  public void destroy() {
    delete(ptr);
    ptr = 0;
  }
  
  @Override
  public void reset() {
    reset(ptr);
  }
  
  @Override
  public boolean isTouchSupported() {
    // Touches are never handled.
    return false;
  }
  
  @Override
  public boolean handleTouch(MotionEvent event, PickResult pickResult) {
    return false;
  }
  
  private native long alloc(Renderable textureRenderable, float scale);
  
  private native void delete(long ptr);
  
  private native void reset(long texPtr);
}
