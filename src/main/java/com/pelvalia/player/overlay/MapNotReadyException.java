/*
 * Thrown by MapFragment's camera task so that runWhenReady schedules a retry.
 */
package com.pelvalia.player.overlay;

class MapNotReadyException extends IllegalStateException
{

  public MapNotReadyException(MapFragment mapFragment)
  {
    this.owner = mapFragment;
  }

  final MapFragment owner;

}
