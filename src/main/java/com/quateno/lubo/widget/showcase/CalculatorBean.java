/*
 * Holds one highlighted area for ShowCaseImageView, which reads it on every draw; the setters
 * store values without checks. The centre is in screen coordinates, since onDraw subtracts the
 * view's screen position from it. mCircleRadius serves twice: as the circle's radius, or as the
 * corner radius of the rounded rectangle.
 */
package com.quateno.lubo.widget.showcase;

/**
 * One focus area of a guide page: its centre, the circle radius, and the size of the rounded
 * rectangle, with the shape that is cut out.
 */
public class CalculatorBean {
    private int mCircleCenterX;
    private int mCircleCenterY;
    private int mCircleRadius;
    private int mFocusWidth;
    private int mFocusHeight;
    /**
     * A bean left unset draws as a circle; width and height count only for ROUNDED_RECTANGLE.
     */
    private FocusShape mFocusShape = FocusShape.CIRCLE;

    public int getmCircleCenterX() {
        return mCircleCenterX;
    }

    public void setmCircleCenterX(int mCircleCenterX) {
        this.mCircleCenterX = mCircleCenterX;
    }

    public int getmCircleCenterY() {
        return mCircleCenterY;
    }

    public void setmCircleCenterY(int mCircleCenterY) {
        this.mCircleCenterY = mCircleCenterY;
    }

    public int getmCircleRadius() {
        return mCircleRadius;
    }

    public void setmCircleRadius(int mCircleRadius) {
        this.mCircleRadius = mCircleRadius;
    }

    public int getmFocusWidth() {
        return mFocusWidth;
    }

    public void setmFocusWidth(int mFocusWidth) {
        this.mFocusWidth = mFocusWidth;
    }

    public int getmFocusHeight() {
        return mFocusHeight;
    }

    public void setmFocusHeight(int mFocusHeight) {
        this.mFocusHeight = mFocusHeight;
    }

    public FocusShape getmFocusShape() {
        return mFocusShape;
    }

    public void setmFocusShape(FocusShape mFocusShape) {
        this.mFocusShape = mFocusShape;
    }
}
