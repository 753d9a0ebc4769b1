/*
 * Java face of a native radar display object, reached through the handle held in ptr. The
 * constructor decodes three bitmap resources, the radar and a plain and a focused spot, and hands
 * them with the shader manager to alloc. Every other call forwards ptr and its arguments to the
 * matching native method. Points are keyed by string id, so setPointLocation, removeRadarPoint and
 * setFocusedPoint must use the same id for one point.
 */
package com.pelvalia.player.rendering.renderable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.view.MotionEvent;

import com.pelvalia.core.rendering.PickResult;
import com.pelvalia.core.rendering.Renderable;
import com.pelvalia.core.rendering.opengl.shaders.GenericShaderManager;
import com.pelvalia.player.R;

public class RadarRenderable implements Renderable {
  
  private static final String TAG = RadarRenderable.class.getSimpleName();
  /**
   * Native handle returned by alloc, and zero once destroy has released it.
   */
  private long ptr;
  
  public RadarRenderable(Context context, GenericShaderManager shaderManager) {
    ptr = alloc(BitmapFactory.decodeResource(context.getResources(), R.drawable.layar_radar),
        BitmapFactory.decodeResource(context.getResources(), R.drawable.layar_spot),
        BitmapFactory.decodeResource(context.getResources(), R.drawable.layar_spot_focus),
        shaderManager);
  }
  
  @Override
  protected void finalize() {
    destroy();
  }
  
  @Override
  public void destroy() {
    if (ptr != 0) {
      delete(ptr);
      ptr = 0;
    }
  }
  
  @Override
  public void reset() {
    reset(ptr);
  }
  
  public void setSize(float width, float height) {
    setSize(ptr, width, height);
  }
  
  public void setPointSize(float size) {
    setPointSize(ptr, size);
  }
  
  public void setDeviceLocation(Location location) {
    // Only latitude and longitude are taken from the Location, and a null Location throws before
    // the native call.
    setDeviceLocation(ptr, location.getLatitude(), location.getLongitude());
  }
  
  public void setDeviceRotationMatrix(float[] matrix) {
    setDeviceRotationMatrix(ptr, matrix);
  }
  
  public void setPointLocation(String id, Location location) {
    setPointLocation(ptr, id, location.getLatitude(), location.getLongitude());
  }
  
  public void removeRadarPoint(String id) {
    removeRadarPoint(ptr, id);
  }
  
  public void setShowFocusedPoint(boolean show) {
    // Whether to show the focused point is set separately from which point setFocusedPoint
    // selects.
    setShowFocusedPoint(ptr, show);
  }
  
  public void setFocusedPoint(String id) {
    setFocusedPoint(ptr, id);
  }
  
  @Override
  public boolean isTouchSupported() {
    return false;
  }
  
  @Override
  public boolean handleTouch(MotionEvent event, PickResult pickResult) {
    return false;
  }
  
  private native long  alloc             (Bitmap radarBitmap, Bitmap spotBitmap, Bitmap focusSpotBitmap,
      GenericShaderManager shaderManager);
  private native void  delete            (long ptr);
  private native void  reset             (long ptr);
  private native void  setSize           (long ptr, float cx, float cy);
  private native void  setPointSize      (long ptr, float pointSize);
  private native void  setDeviceLocation (long ptr, double latitude, double longitude);
  private native void  setDeviceRotationMatrix(long ptr, float[] matrix);
  private native void  setPointLocation  (long ptr, String overlayId, double latitude, double longitude);
  private native void  removeRadarPoint  (long ptr, String overlayId);
  private native void  setShowFocusedPoint(long ptr, boolean shouldShow);
  private native void  setFocusedPoint   (long ptr, String overlayId);
}
