/*
 * Pans the detached object's fit driver as the user drags. The handler shares owner.touchState
 * with the other gesture handlers: it claims MOVE once a drag exceeds 10 on either axis, steps
 * aside while another mode holds it, and releases it when the gesture ends.
 */
package com.pelvalia.player.overlay;

import com.pelvalia.gesture.MoveGesture;
import com.pelvalia.gesture.MoveListener;
import android.graphics.PointF;

import com.pelvalia.core.scenegraph.drivers.AABBFitDriver;

class MoveGestureHandler implements MoveListener
{
  MoveGestureHandler(ArFragment owner)
  {
    this.owner = owner;
  }

  @Override
  public boolean onMoveBegin(MoveGesture gesture)
  {
    if (owner.detachmentResult == null)
    {
      return false;
    }

    return true;
  }

  @Override
  public boolean onMove(MoveGesture gesture)
  {
    if (owner.detachmentResult == null)
    {
      return true;
    }

    PointF delta = gesture.getDelta();
    if (owner.touchState == null)
    {
      if (Math.abs(delta.x) > 10 || Math.abs(delta.y) > 10)
      {
        owner.touchState = GestureMode.MOVE;
      }
      else
      {
        return false;
      }
    }
    if (owner.touchState != GestureMode.MOVE)
    {
      return true;
    }

    AABBFitDriver driver = owner.detachmentResult.getFitDriver();

    float[] panning = driver.getPanning();
    float zoom = driver.getZoom();

    // The drag is scaled by zoom over the viewport size: 540 across a 1080-wide view at zoom 2
    // adds 1.0 to x. y is subtracted because screen y grows downward.
    driver.setPanningXY(panning[0] + zoom * (delta.x / owner.viewport.getWidth()),
        panning[1] - zoom * (delta.y / owner.viewport.getHeight()));
    return true;
  }

  @Override
  public void onMoveEnd(MoveGesture gesture)
  {
    if (owner.touchState == GestureMode.MOVE)
    {
      owner.touchState = null;
    }
  }

  final ArFragment owner;

}
