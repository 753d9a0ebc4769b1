/*
 * Gesture kinds a handler stores in touchState to claim the touch.
 */
package com.pelvalia.player.overlay;

enum GestureMode
{
  SCALE, ROTATE, MOVE, SHOVE, POI, ;
}
