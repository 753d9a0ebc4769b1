/*
 * Lays out its children in a vertical LinearLayout whose frame is turned by a multiple of a
 * quarter turn, drawing them through one matrix and mapping input through the other. For
 * ROTATION_90 and ROTATION_270, measure and layout swap width and height before delegating, and
 * updateMatrix swaps the measured size back. Drawing concatenates inverseMatrix, touch events are
 * mapped by rotationMatrix, and child invalidation rectangles by inverseMatrix. The rotation comes
 * from an optional, weakly held RotationObserver that this layout registers with when attached or
 * set and leaves when detached; it can also be set directly.
 */
package com.pelvalia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.ViewParent;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

/**
 * This layout is a Linear, vertical layout that rotates its contents in
 * accordance with the current Rotation value.
 */
public class RotateLayout extends LinearLayout implements OrientationObserver {

    private static final String TAG = RotateLayout.class.getSimpleName();

    /**
     * A Surface.ROTATION_* constant; it starts at ROTATION_90, so children are laid out with
     * swapped sides until an observer or caller sets another value.
     */
    private int rotation;

    private int width, height;

    private Matrix rotationMatrix, inverseMatrix;

    /**
     * Reused for each invalidation rectangle so no RectF is allocated per call.
     */
    private RectF tempRect;

    /**
     * Held weakly so this view does not keep the observer alive.
     */
    private WeakReference observer;
    
    public RotateLayout(Context context) {
        this(context, null);
    }

    public RotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        tempRect = new RectF();
        rotationMatrix = new Matrix();
        inverseMatrix = new Matrix();
        rotation = Surface.ROTATION_90;

        setBackgroundResource(android.R.color.transparent);

        setOrientation(LinearLayout.VERTICAL);
        // Children are not clipped to their own bounds, so rotated content that falls outside them
        // is still drawn.
        setClipChildren(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
    }

    public void setRotationObserver(RotationObserver observer) {
        // A null observer unregisters the current one and clears the reference.
        if (observer == null) {
            detachObserver();
            this.observer = null;
            return;
        }

        this.observer = new WeakReference(observer);
        // Registers at once and takes the observer's rotation, without waiting for the next
        // attach.
        attachObserver();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachObserver();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detachObserver();
    }

    private void attachObserver() {

        if (observer == null) {
            return;
        }

        RotationObserver localObserver = (RotationObserver) observer.get();
        // The observer may already have been collected; then nothing is registered.
        if (localObserver == null) {
            return;
        }

        localObserver.onAttach(this);
        // setRotation returns early when the value is unchanged, so attaching does not always
        // cause a relayout.
        setRotation(localObserver.getRotation());
    }

    private void detachObserver() {

        if (observer == null) {
            return;
        }

        RotationObserver localObserver = (RotationObserver) observer.get();
        if (localObserver == null) {
            return;
        }

        localObserver.onDetach(this);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int saveCount = canvas.save(Canvas.ALL_SAVE_FLAG);
        // Children draw through the inverse matrix between save and restore, so the rotation does
        // not carry over into the parent's later drawing.
        canvas.concat(inverseMatrix);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(saveCount);

    }

    @Override
    protected void onLayout(
            boolean changed, int left, int top, int right, int bottom) {
        if (isPortrait()) {
            // In portrait the edges are passed with x and y swapped, e.g. (0, 0, 480, 800) becomes
            // (0, 0, 800, 480).
            super.onLayout(changed, top, left, bottom, right);
        } else {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isPortrait()) {
            // Specs are swapped so children are measured against the rotated frame; updateMatrix
            // then swaps the measured size back for the parent.
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        updateMatrix();
    }

    protected void updateMatrix() {

        if (isPortrait()) {
            // E.g. 800 by 480 measured in the rotated frame is reported to the parent as 480 by
            // 800.
            setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
        }

        rotationMatrix.reset();
        // ROTATION_0 or any other value leaves the identity matrix.
        switch (rotation) {
            case Surface.ROTATION_90:
                rotationMatrix.setRotate(90);
                // Turning by 90 maps (x, y) to (-y, x), pushing content to negative x, so it is
                // shifted right by the measured height to bring it back into view.
                rotationMatrix.postTranslate(getMeasuredHeight(), 0);
                break;
            case Surface.ROTATION_180:
                rotationMatrix.setRotate(180);
                rotationMatrix.postTranslate(
                        getMeasuredWidth(), getMeasuredHeight());
                break;
            case Surface.ROTATION_270:
                rotationMatrix.setRotate(270);
                // Turning by 270 maps (x, y) to (y, -x), so content is shifted down by the
                // measured width.
                rotationMatrix.postTranslate(0, getMeasuredWidth());
                break;
        }
        // Rebuilt after every measure so drawing and invalidation always use the inverse that
        // matches rotationMatrix.
        rotationMatrix.invert(inverseMatrix);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A copy is changed so the caller's event keeps its own coordinates.
        MotionEvent transformedEvent = MotionEvent.obtain(event);
        float[] point = new float[] {
                event.getX(), event.getY()
        };
        // Touch points go through rotationMatrix, the opposite of drawing, so a screen position
        // lands on the child drawn there.
        rotationMatrix.mapPoints(point);
        transformedEvent.setLocation(point[0], point[1]);
        return super.dispatchTouchEvent(transformedEvent);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        // Rotates only the x,y of the event; the action is left as-is
        event.setLocation(-event.getY(), event.getX());
        return super.dispatchTrackballEvent(event);
    }

    public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
        // The dirty rectangle is first made relative to this layout, then mapped into screen
        // orientation.
        dirty.offset(location[0], location[1]);

        // transform to correct coordinate frame

        tempRect.set(dirty);
        // mapRect gives the bounding box of the turned rectangle; roundOut grows it to whole
        // pixels so no edge is missed.
        inverseMatrix.mapRect(tempRect);
        tempRect.roundOut(dirty);

        invalidate(dirty);

        // Returning null ends the upward walk, since this layout has already invalidated the
        // mapped area itself.
        return null;
    }

    @Override
    public void onRotationChanged(int newRotation) {
        setRotation(newRotation);
    }

    public void setRotation(int rotationValue) {
        // An unchanged value returns without layout, so repeated observer updates cost little.
        if (rotation == rotationValue) {
            return;
        }
        rotation = rotationValue;
        // The matrix is rebuilt only during measure, so a layout pass is requested; postInvalidate
        // then schedules the redraw.
        requestLayout();
        postInvalidate();
    }

    public int getLayoutRotation() {
        synchronized (this) {
            return rotation;
        }
    }

    private boolean isPortrait() {
        synchronized (this) {
            return rotation == Surface.ROTATION_90 ||
                    rotation == Surface.ROTATION_270;
        }
    }

}
