/*
 * A drag remembers the last pointer position in parent coordinates and shifts the view by each
 * change. A pinch records distance, angle, scale and rotation when the second finger lands, then
 * sets scale and rotation relative to that baseline on every move. When one of two fingers lifts,
 * dragging restarts from the finger that remains, so the view does not jump. onTouch always
 * returns true, consuming every event.
 */
package com.draronor.gangsterphotosuit.vq1;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves a view with one finger and scales (and optionally rotates) it with two. All pointer
 * positions are mapped into the parent's coordinates, so the view's own scale and rotation do not
 * affect how far it moves.
 */
public class MultiTouchListener implements View.OnTouchListener {

    /**
     * Rotation follows the fingers unless this is switched off; scaling always does.
     */
    private boolean isRotateEnabled = true;

    private float lastX;
    private float lastY;

    /**
     * These are captured when the second pointer goes down. Moves are measured against them rather
     * than step by step, so small errors do not add up.
     */
    private float startDistance;
    private float startAngle;
    private float startScale;
    private float startRotation;

    public MultiTouchListener enableRotation(boolean enabled) {
        this.isRotateEnabled = enabled;
        return this;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float[] p = toParent(view, event, 0);
                lastX = p[0];
                lastY = p[1];
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the change to exactly two fingers resets the pinch baseline; a third finger
                // keeps the existing one.
                if (event.getPointerCount() == 2) {
                    startDistance = distance(view, event);
                    startAngle = angle(view, event);
                    startScale = view.getScaleX();
                    startRotation = view.getRotation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    // This guard skips scaling when both fingers started at the same point, which
                    // would divide by zero.
                    if (startDistance > 0) {
                        // For example, fingers 100px apart moving to 150px with startScale 1 give
                        // a scale of 1.5.
                        float scale = startScale * distance(view, event) / startDistance;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                    if (isRotateEnabled) {
                        // Turning the finger pair by 30 degrees turns the view 30 degrees from
                        // where the gesture started.
                        view.setRotation(startRotation + angle(view, event) - startAngle);
                    }
                } else {
                    float[] p = toParent(view, event, 0);
                    view.setX(view.getX() + p[0] - lastX);
                    view.setY(view.getY() + p[1] - lastY);
                    // The finger stays at the same parent point after the move.
                    lastX = p[0];
                    lastY = p[1];
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // During POINTER_UP the count still includes the lifting finger, so 2 means
                // exactly one finger will remain.
                if (event.getPointerCount() == 2) {
                    // Continue dragging with the finger that is still down.
                    int index = event.getActionIndex() == 0 ? 1 : 0;
                    float[] p = toParent(view, event, index);
                    lastX = p[0];
                    lastY = p[1];
                }
                break;
            default:
                break;
        }
        return true;
    }

    private float[] toParent(View view, MotionEvent event, int index) {
        float[] p = {event.getX(index), event.getY(index)};
        // getMatrix applies the view's translation, scale and rotation relative to its layout
        // position. Adding left and top then gives parent coordinates.
        view.getMatrix().mapPoints(p);
        p[0] += view.getLeft();
        p[1] += view.getTop();
        return p;
    }

    private float distance(View view, MotionEvent event) {
        float[] a = toParent(view, event, 0);
        float[] b = toParent(view, event, 1);
        return (float) Math.hypot(b[0] - a[0], b[1] - a[1]);
    }

    private float angle(View view, MotionEvent event) {
        float[] a = toParent(view, event, 0);
        float[] b = toParent(view, event, 1);
        // atan2 gives the direction from pointer 0 to pointer 1 in degrees, between -180 and 180.
        return (float) Math.toDegrees(Math.atan2(b[1] - a[1], b[0] - a[0]));
    }
}
