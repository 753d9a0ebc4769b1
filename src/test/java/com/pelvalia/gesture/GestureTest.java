/*
 * Tests for MoveGesture, RotateGesture and ShoveGesture, fed synthetic MotionEvents built by
 * Screen.touch. Each listener appends to calls, and the list is compared as one string, so both
 * the order and the values of callbacks are checked. event() moves one shared clock 16 ms per
 * event; xy holds an x,y pair per pointer.
 */
package com.pelvalia.gesture;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.MotionEvent;

import com.pelvalia.Screen;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GestureTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<String>();
    private long time;

    /** An event 16 ms after the last. */
    private MotionEvent event(int action, float... xy) {
        // Time only grows, so every detector sees events in order with a gap between them.
        time += 16;
        return Screen.touch(time, action, xy);
    }

    /**
     * The pointer index 1 is shifted into the index bits and ORed with the action code, giving the
     * second finger's down or up.
     */
    private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    private static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

    @Test
    public void moveReportsTheDragFromItsBaseline() {
        final boolean[] accept = { false };
        MoveGesture gesture = new MoveGesture(context, new MoveListener() {
            public boolean onMove(MoveGesture detector) {
                calls.add("move " + detector.getDelta().x + "," + detector.getDelta().y);
                return accept[0];
            }

            public boolean onMoveBegin(MoveGesture detector) {
                calls.add("begin");
                return true;
            }

            public void onMoveEnd(MoveGesture detector) {
                calls.add("end");
            }
        });
        // The first move only begins the gesture. The second reports 6,4 from the down point and
        // is refused, so 130,150 is also measured from 100,100, giving 30,50. That move is
        // accepted, which moves the baseline, so 140,150 gives 10,0.
        gesture.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        gesture.onTouchEvent(event(MotionEvent.ACTION_MOVE, 104, 103));
        gesture.onTouchEvent(event(MotionEvent.ACTION_MOVE, 106, 104));
        // Refused: the baseline stays at the first touch, so the delta grows.
        accept[0] = true;
        gesture.onTouchEvent(event(MotionEvent.ACTION_MOVE, 130, 150));
        gesture.onTouchEvent(event(MotionEvent.ACTION_MOVE, 140, 150));
        gesture.onTouchEvent(event(MotionEvent.ACTION_UP, 140, 150));
        assertEquals("[begin, move 6.0,4.0, move 30.0,50.0, move 10.0,0.0, end]", calls.toString());
    }

    @Test
    public void rotateReportsTheTurnInDegrees() {
        RotateGesture gesture = new RotateGesture(context, new RotateListener() {
            public boolean onRotate(RotateGesture detector) {
                calls.add("rotate " + Math.round(detector.getRotation()));
                return true;
            }

            public boolean onRotateBegin(RotateGesture detector) {
                calls.add("begin");
                return true;
            }

            public void onRotateEnd(RotateGesture detector) {
                calls.add("end");
            }
        });
        // The second finger sits at 200,200, right of the first. Moving it to 200,300 turns the
        // line between the fingers 45°, reported as -45. Moving it to 100,300 turns the line
        // another 45°, so each report is the turn since the last event, not the total.
        gesture.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 200));
        gesture.onTouchEvent(event(SECOND_DOWN, 100, 200, 200, 200));
        gesture.onTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 200, 200, 300));
        gesture.onTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 200, 100, 300));
        gesture.onTouchEvent(event(SECOND_UP, 100, 200, 100, 300));
        gesture.onTouchEvent(event(MotionEvent.ACTION_UP, 100, 200));
        assertEquals("[begin, rotate -45, rotate -45, end]", calls.toString());
    }

    @Test
    public void shoveReportsTwoFingersMovingDownTogether() {
        ShoveListener listener = new ShoveListener() {
            public boolean onShove(ShoveGesture detector) {
                calls.add("shove " + Math.round(detector.getShove()));
                return true;
            }

            public boolean onShoveBegin(ShoveGesture detector) {
                calls.add("begin");
                return true;
            }

            public void onShoveEnd(ShoveGesture detector) {
                calls.add("end");
            }
        };
        ShoveGesture gesture = new ShoveGesture(context, listener);
        // The fingers start nearly level (100 apart across, 10 down), and both move down 20, so
        // the shove is 20.
        gesture.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 200));
        gesture.onTouchEvent(event(SECOND_DOWN, 100, 200, 200, 210));
        gesture.onTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 220, 200, 230));
        gesture.onTouchEvent(event(SECOND_UP, 100, 220, 200, 230));
        gesture.onTouchEvent(event(MotionEvent.ACTION_UP, 100, 220));
        // Fingers one above the other do not start a shove.
        gesture.onTouchEvent(event(MotionEvent.ACTION_DOWN, 150, 100));
        gesture.onTouchEvent(event(SECOND_DOWN, 150, 100, 150, 300));
        gesture.onTouchEvent(event(MotionEvent.ACTION_MOVE, 150, 150, 150, 350));
        gesture.onTouchEvent(event(SECOND_UP, 150, 150, 150, 350));
        gesture.onTouchEvent(event(MotionEvent.ACTION_MOVE, 150, 160));
        gesture.onTouchEvent(event(MotionEvent.ACTION_UP, 150, 160));
        // Fingers that start one above the other and turn level do.
        gesture.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        gesture.onTouchEvent(event(SECOND_DOWN, 100, 100, 150, 300));
        gesture.onTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 200, 200, 210));
        assertEquals("[begin, shove 20, end, begin]", calls.toString());
    }
}
