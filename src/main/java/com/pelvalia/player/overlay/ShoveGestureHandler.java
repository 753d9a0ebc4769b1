package com.pelvalia.player.overlay;

import com.pelvalia.gesture.ShoveGesture;
import com.pelvalia.gesture.ShoveListener;
import com.pelvalia.core.scenegraph.drivers.AABBFitDriver;

/**
 * Turns a gesture into pitch on the detached object's driver. It claims owner.touchState once the
 * gesture.getShove() magnitude exceeds 5.
 */
class ShoveGestureHandler implements ShoveListener
{
  ShoveGestureHandler(ArFragment owner)
  {
    this.owner = owner;
  }

  @Override
  public boolean onShoveBegin(ShoveGesture gesture)
  {
    if (owner.detachmentResult == null)
    {
      return false;
    }

    return true;
  }

  @Override
  public boolean onShove(ShoveGesture gesture)
  {
    if (owner.detachmentResult == null)
    {
      return true;
    }

    if (owner.touchState == null)
    {
      if (Math.abs(gesture.getShove()) > 5)
      {
        owner.touchState = GestureMode.SHOVE;
      }
      else
      {
        return false;
      }
    }
    if (owner.touchState != GestureMode.SHOVE)
    {
      return true;
    }

    AABBFitDriver driver = owner.detachmentResult.getFitDriver();
    // Pitch drops by gesture.getShove() as a fraction of viewport width: 540 on a 1080-wide view lowers
    // it by 0.5.
    driver.setPitch(driver.getPitch() - gesture.getShove() / owner.viewport.getWidth(), 0, true);

    // Snap back into position
    if (driver.getPitch() < 0.3f)
    {
      driver.setYaw(0, 0, false);
    }
    return true;
  }

  @Override
  public void onShoveEnd(ShoveGesture gesture)
  {
    // Only releases touchState if shoving claimed it.
    if (owner.touchState == GestureMode.SHOVE)
    {
      owner.touchState = null;
    }
  }

  final ArFragment owner;

}
