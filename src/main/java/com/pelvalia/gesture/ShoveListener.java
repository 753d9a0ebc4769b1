/*
 * Callbacks from ShoveGesture; onShove returning true advances its baseline event.
 */
package com.pelvalia.gesture;

public interface ShoveListener {
	boolean onShove(ShoveGesture detector);

    boolean onShoveBegin(ShoveGesture detector);

    void onShoveEnd(ShoveGesture detector);
}
