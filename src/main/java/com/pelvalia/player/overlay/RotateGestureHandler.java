package com.pelvalia.player.overlay;

import com.pelvalia.gesture.RotateGesture;
import com.pelvalia.gesture.RotateListener;
import com.pelvalia.core.scenegraph.drivers.AABBFitDriver;

/**
 * Turns a gesture into yaw on the detached object's driver. It shares owner.touchState with the
 * move and shove handlers, so the first to claim it handles the whole gesture.
 */
class RotateGestureHandler implements RotateListener
{
  RotateGestureHandler(ArFragment owner)
  {
    this.owner = owner;
  }

  @Override
  public boolean onRotateBegin(RotateGesture gesture)
  {
    // With no detachment result there is nothing to rotate, so this returns false.
    if (owner.detachmentResult == null)
    {
      return false;
    }

    return true;
  }

  @Override
  public boolean onRotate(RotateGesture gesture)
  {
    if (owner.detachmentResult == null)
    {
      return true;
    }

    if (owner.touchState == null)
    {
      // Only a gesture.getRotation() magnitude above 5 claims the gesture. Smaller values leave touchState
      // null and return false.
      if (Math.abs(gesture.getRotation()) > 5)
      {
        owner.touchState = GestureMode.ROTATE;
      }
      else
      {
        return false;
      }
    }
    // Another handler already owns this gesture, so no rotation is applied.
    if (owner.touchState != GestureMode.ROTATE)
    {
      return true;
    }

    AABBFitDriver driver = owner.detachmentResult.getFitDriver();

    // gesture.getRotation() is treated as degrees: 90 adds about 1.571 rad to the current yaw.
    float rad = driver.getYaw() + (float) Math.toRadians(gesture.getRotation());
    driver.setYaw(rad, 0, true);
    return true;
  }

  @Override
  public void onRotateEnd(RotateGesture gesture)
  {
    // Only releases touchState if rotation claimed it.
    if (owner.touchState == GestureMode.ROTATE)
    {
      owner.touchState = null;
    }

    // Snap back into position
    AABBFitDriver driver = owner.detachmentResult.getFitDriver();
    // A pitch below 0.3 resets yaw to 0 when the gesture ends.
    if (driver.getPitch() < 0.3)
    {
      driver.setYaw(0, 0, false);
    }
  }

  final ArFragment owner;

}
