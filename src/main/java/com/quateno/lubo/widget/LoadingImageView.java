/*
 * Shows an animated progress drawable as the image of an image view, set up and started inside the
 * constructor so the animation runs from creation.
 */
package com.quateno.lubo.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class LoadingImageView extends AppCompatImageView {

    public LoadingImageView(Context context) {
        // The shorter constructors delegate down to the three-argument one, so every path sets up
        // the drawable.
        this(context, null);
    }

    public LoadingImageView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public LoadingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        MaterialProgressDrawable progressDrawable = new MaterialProgressDrawable(context, this);
        progressDrawable.showArrow(false);
        progressDrawable.setAlpha(255);
        // Both the drawable's background and the view's background are set transparent, so only
        // the drawable's colored progress shows.
        progressDrawable.setBackgroundColor(Color.parseColor("#00000000"));
        progressDrawable.setColorSchemeColors(Color.parseColor("#5371D1"), Color.parseColor("#FF0000"),
                Color.parseColor("#00FF00"), Color.parseColor("#0000FF"),
                Color.parseColor("#0FFF00"), Color.parseColor("#FF00FF"));

        setImageDrawable(progressDrawable);
        setBackgroundColor(Color.TRANSPARENT);
        progressDrawable.start();
    }
}
