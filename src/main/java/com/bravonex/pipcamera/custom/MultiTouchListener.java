/*
 * A one-finger drag adds the raw screen delta since the previous event to the view's translation.
 * With two fingers, scale and rotation are set relative to the values captured when the second
 * finger went down. Span and angle come from the first two pointers in the view's own coordinates,
 * which scale and turn with the view, so the view's current scale and rotation are folded back in.
 * A startSpan of 0 means no two-finger gesture is active.
 */
package com.bravonex.pipcamera.custom;

import android.view.MotionEvent;
import android.view.View;

/**
 * Lets the user drag the touched view with one finger, and zoom and turn it with two.
 */
public class MultiTouchListener implements View.OnTouchListener {
    /**
     * Scale stays between half and ten times the original size.
     */
    private static final float MIN_SCALE = 0.5f, MAX_SCALE = 10f;
    private float lastX, lastY, startSpan, startAngle, startScale, startRotation;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    // the view's own scale and turn are in the event's coordinates: undo them
                    startSpan = span(event) * view.getScaleX();
                    startAngle = angle(event) + view.getRotation();
                    startScale = view.getScaleX();
                    startRotation = view.getRotation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // startSpan > 0 only after a pinch began with exactly two pointers; after any
                // pointer lifts, the pinch stays off until a new second finger goes down.
                if (event.getPointerCount() >= 2 && startSpan > 0) {
                    float scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, startScale * span(event) * view.getScaleX() / startSpan));
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    // The new rotation is the start rotation plus the change in angle, with each
                    // angle corrected by the view's rotation at its own time.
                    view.setRotation(startRotation + angle(event) + view.getRotation() - startAngle);
                } else if (event.getPointerCount() == 1) {
                    // Raw coordinates are relative to the screen, so they don't shift while the
                    // view moves under the finger.
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                }
                // Updated after a pinch as well, so a following one-finger drag measures from the
                // latest point.
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                startSpan = 0;
                break;
        }
        // Every event is consumed, so the view keeps receiving the whole gesture.
        return true;
    }

    private static float span(MotionEvent event) {
        // Distance between pointers 0 and 1; only called when at least two pointers are down.
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
