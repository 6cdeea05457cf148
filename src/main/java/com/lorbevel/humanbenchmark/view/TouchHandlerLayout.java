/*
 * A RelativeLayout that takes every touch from its children and adds up drag distances in
 * millimetres. ACTION_DOWN records the start point and clears moving, and ACTION_MOVE sets moving
 * once the measured distance passes 100 px. On ACTION_UP, a moving gesture adds its distance,
 * converted from pixels to millimetres, to distanceMmResult. Otherwise the layout sends a made-up
 * down and up pair to its first child as a tap. The total keeps growing across gestures until
 * setDistanceMmResult replaces it.
 */
package com.lorbevel.humanbenchmark.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class TouchHandlerLayout extends RelativeLayout {

    private float startX = 0, startY = 0;
    /**
     * Starts true, so an ACTION_UP that arrives before any ACTION_DOWN is counted as a drag.
     */
    private boolean moving = true;
    private double distanceMmResult = 0;

    public TouchHandlerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Intercepting every event means children never receive touches directly; they see taps
        // only through the events built in onTouchEvent.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean handledHere = false;

        final int action = event.getAction();

        // Masking drops the pointer-index bits, so extra-finger actions such as
        // ACTION_POINTER_DOWN fall into the default branch and are ignored.
        switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:

                startX = event.getX();
                startY = event.getY();
                moving = false;
                handledHere = true;
                break;

            case MotionEvent.ACTION_MOVE:

                float distance = getDistance(startX, startY, event);
                // Once the threshold is passed, moving stays true until the next ACTION_DOWN, even
                // if the finger comes back near the start.
                if (distance > 100) {
                    moving = true;
                }

                handledHere = true;

                break;

            case MotionEvent.ACTION_UP:

                if (moving) {
                    // Measures from the down point to the lift point through any samples batched
                    // into this event; for example, down at (0,0) and up at (60,80) with no
                    // history gives 100 px before conversion.
                    distanceMmResult += pxToMm(getDistance(startX, startY, event), getContext());

                    handledHere = true;
                } else {
                    // A short touch without movement is forwarded to the first child as a tap
                    final View child = getChildAt(0);

                    long downTime = 100;
                    long eventTime = System.currentTimeMillis();
                    // The tap is placed at (5,5) in the child's own coordinates, whatever point
                    // the user touched.
                    int xs = 5;
                    int ys = 5;
                    int metaState = 0;

                    MotionEvent eDown = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, xs, ys, metaState);
                    MotionEvent eUp = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, xs, ys, metaState);
                    child.dispatchTouchEvent(eDown);
                    child.dispatchTouchEvent(eUp);
                    // Recycling returns both obtained events to the MotionEvent pool once the
                    // child has processed them.
                    eDown.recycle();
                    eUp.recycle();
                }
                break;

            default:
                break;
        }
        // Returns false for a tap that was forwarded and for ignored actions, and true otherwise.
        return handledHere;
    }

    //px to mm
    private static float pxToMm(final float px, final Context context) {
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // applyDimension gives the pixel count of one millimetre; dividing px by it yields
        // millimetres. For example, at 160 dpi one millimetre is about 6.3 px, so 100 px is about
        // 15.9 mm.
        return (px / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1, dm));
    }

    /**
     * Adds up segment lengths from the given start through each historical sample of the event,
     * then to its current position. The parameters shadow the fields, so advancing startX and
     * startY here leaves the stored start point unchanged.
     */
    private float getDistance(float startX, float startY, MotionEvent ev) {
        float tempX, tempY, distance = 0f;
        final int historySize = ev.getHistorySize();
        for (int i = 0; i < historySize; i++) {
            tempX = ev.getHistoricalX(0, i);
            tempY = ev.getHistoricalY(0, i);
            distance += Math.sqrt((tempX - startX) * (tempX - startX) + (tempY - startY) * (tempY - startY));
            startX = tempX;
            startY = tempY;
        }
        distance += Math.sqrt((ev.getX(0) - startX) * (ev.getX(0) - startX) + (ev.getY(0) - startY) * (ev.getY(0) - startY));
        return distance;
    }

    /**
     * Total in millimetres over all drags since creation or since the last setDistanceMmResult.
     */
    public double getDistanceMmResult() {
        return distanceMmResult;
    }

    public void setDistanceMmResult(double distanceMmResult) {
        this.distanceMmResult = distanceMmResult;
    }

}
