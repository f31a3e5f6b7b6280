package com.belrazo.binder.ui.annotation.pageview.zoom;

import android.view.MotionEvent;

/**
 * The class for detect the rotation event for user.
 *  
 */
public class RotationGestureDetector {

    /**
     * The interface is called if rotation is detected.
     *
     */
    public interface RotationListener {

        /**
         * Called on each two-finger move; read getAngle for the change since the last move.
         */
        public void onRotation(RotationGestureDetector rotationDetector);

    }

    /** Rotation listener. */
    private RotationListener listener;
    /** ID of primary pointer. */
    private int primaryPointerId;
    /** ID of secondary pointer. */
    private int secondaryPointerId;
    /**
     * Angle between last and recent position of two fingers.
     */
    private float angle;
    /** Last position X of primary pointer. */
    private float prevX0;
    /** Last position Y of primary pointer. */
    private float prevY0;
    /** Last position X of secondary pointer. */
    private float prevX1;
    /** Last position Y of secondary pointer. */
    private float prevY1;

    /**
     * Get angle from last position to recent position.
     *
     * @return: the angle rotated by user.
     */
    public float getAngle() {
        return angle;
    }

    /**
     * Constructor of rotation gesture detector.
     * @param listener: the rotation listener.
     */
    public RotationGestureDetector(RotationListener listener) {
        this.listener = listener;
        primaryPointerId = MotionEvent.INVALID_POINTER_ID;
        secondaryPointerId = MotionEvent.INVALID_POINTER_ID;
    }

    /** 
     * Handle the touch event.
     * @param event: the touch event. 
     * @return: true means the event is handled.
     */
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                primaryPointerId = event.getPointerId(event.getActionIndex());
                break;
            case MotionEvent.ACTION_UP:
                primaryPointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Rotation is only tracked for the first two fingers; a third finger does not
                // replace them.
                if (event.getPointerCount() == 2) {
                    secondaryPointerId = event.getPointerId(event.getActionIndex());
                    // When the first finger is not known, for example a lost ACTION_DOWN, the
                    // other finger with id 0 is taken as primary.
                    if (primaryPointerId == MotionEvent.INVALID_POINTER_ID
                            && event.getPointerCount() == 2 && secondaryPointerId == 1) {
                        primaryPointerId = 0;
                    }
                    // The start positions are set here so that the first move measures from the
                    // moment the second finger touched down.
                    prevX0 = event.getX(event.findPointerIndex(primaryPointerId));
                    prevY0 = event.getY(event.findPointerIndex(primaryPointerId));
                    prevX1 = event.getX(event.findPointerIndex(secondaryPointerId));
                    prevY1 = event.getY(event.findPointerIndex(secondaryPointerId));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 2
                        && primaryPointerId != MotionEvent.INVALID_POINTER_ID
                        && secondaryPointerId != MotionEvent.INVALID_POINTER_ID) {
                    final float x0 = event.getX(event.findPointerIndex(primaryPointerId));
                    final float y0 = event.getY(event.findPointerIndex(primaryPointerId));
                    final float x1 = event.getX(event.findPointerIndex(secondaryPointerId));
                    final float y1 = event.getY(event.findPointerIndex(secondaryPointerId));
                    angle = computeAngle(prevX0, prevY0, prevX1, prevY1, x0, y0, x1, y1);
                    prevX0 = x0;
                    prevY0 = y0;
                    prevX1 = x1;
                    prevY1 = y1;
                    if (listener != null) {
                        listener.onRotation(this);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (event.getPointerId(event.getActionIndex()) == primaryPointerId) {
                    // When the primary finger lifts, the remaining finger becomes primary; the
                    // rotation stops until a new second finger touches down.
                    primaryPointerId = secondaryPointerId;
                }
                secondaryPointerId = MotionEvent.INVALID_POINTER_ID;
                break;
        }
        // Always consumes the event, so a caller cannot use the return value to tell whether a
        // rotation happened.
        return true;
    }

    /**
     * Computes the rotation angle between the old and the current line through two fingers.
     * 
     * @param prevX0 old x of position 1.
     * @param prevY0 old y of position 1.
     * @param prevX1 old x of position 2.
     * @param prevY1 old y of position 2.
     * @param x0: current x of position 1.
     * @param y0: current y of position 1.
     * @param x1: current x of position 2.
     * @param y1: current y of position 2.
     * @return: the degree rotated.
     */
    private float computeAngle(float prevX0, float prevY0, float prevX1, float prevY1, float x0,
            float y0, float x1, float y1) {

        final float angle1 = (float) Math.atan2((prevY1 - prevY0), (prevX1 - prevX0));
        final float angle2 = (float) Math.atan2((y1 - y0), (x1 - x0));

        // The previous angle minus the current one, normalized to -180..180. Example: a line from
        // 10 to 350 degrees gives 20 - 360 = -340, which becomes +20.
        float angle = ((float) Math.toDegrees(angle1 - angle2)) % 360;
        if (angle < -180f)
            angle += 360.0f;
        if (angle > 180f)
            angle -= 360.0f;
        return angle;
    }
}
