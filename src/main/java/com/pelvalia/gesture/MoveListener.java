/*
 * The callback set of a MoveGesture: begin, each move and end, each given the detector.
 */
package com.pelvalia.gesture;

/**
 * The return value of onMove decides whether the current event becomes the new baseline. The
 * result of onMoveBegin becomes started.
 */
public interface MoveListener {
	boolean onMove(MoveGesture detector);

    boolean onMoveBegin(MoveGesture detector);

    void onMoveEnd(MoveGesture detector);
}
