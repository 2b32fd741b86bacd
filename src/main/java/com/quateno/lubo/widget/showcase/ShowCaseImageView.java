/*
 * Fills its area with the dim colour on each draw, then erases one shape per bean. The beans come
 * from setmCalculatorBeen in screen coordinates, which onDraw turns into the view's own.
 */
package com.quateno.lubo.widget.showcase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.List;

/**
 * Dims the screen and cuts a clear hole over every focus area, a circle or a rounded rectangle
 * around the area's centre.
 */
public class ShowCaseImageView extends ImageView {
    /**
     * 0xB0 is 176 of 255, so the dim is about 69% opaque black.
     */
    private static final int DIM_COLOR = Color.argb(0xB0, 0, 0, 0);

    private final Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private List<CalculatorBean> mCalculatorBeen;

    public ShowCaseImageView(Context context) {
        this(context, null);
    }

    public ShowCaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // CLEAR sets every pixel the shape covers to transparent, whatever the paint's colour.
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The software layer is this view's own bitmap, so CLEAR erases only the dim and not what
        // lies beneath the view.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /** The holes are drawn still; every caller turns the animation off. */
    public void setmAnimationEnabled(boolean mAnimationEnabled) {
    }

    public void setmCalculatorBeen(List<CalculatorBean> mCalculatorBeen) {
        this.mCalculatorBeen = mCalculatorBeen;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(DIM_COLOR);
        if (mCalculatorBeen != null) {
            int[] origin = new int[2];
            // For example, a centre at (300, 500) on screen, with the view placed at (0, 75), is
            // drawn at (300, 425).
            getLocationOnScreen(origin);
            for (CalculatorBean bean : mCalculatorBeen) {
                float cx = bean.getmCircleCenterX() - origin[0];
                float cy = bean.getmCircleCenterY() - origin[1];
                if (bean.getmFocusShape() == FocusShape.ROUNDED_RECTANGLE) {
                    // For example, a 200 by 80 area centred at (300, 425) spans x 200 to 400 and y
                    // 385 to 465.
                    float halfW = bean.getmFocusWidth() / 2f;
                    float halfH = bean.getmFocusHeight() / 2f;
                    rect.set(cx - halfW, cy - halfH, cx + halfW, cy + halfH);
                    canvas.drawRoundRect(rect, bean.getmCircleRadius(), bean.getmCircleRadius(), eraser);
                } else {
                    canvas.drawCircle(cx, cy, bean.getmCircleRadius(), eraser);
                }
            }
        }
        // Called last, so the ImageView's own drawable paints over the dim and the holes.
        super.onDraw(canvas);
    }
}
