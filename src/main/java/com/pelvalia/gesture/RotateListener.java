/*
 * Callbacks from RotateGesture; onRotate returning true advances its baseline event.
 */
package com.pelvalia.gesture;

public interface RotateListener {
	boolean onRotate(RotateGesture detector);

    boolean onRotateBegin(RotateGesture detector);

    void onRotateEnd(RotateGesture detector);
}
