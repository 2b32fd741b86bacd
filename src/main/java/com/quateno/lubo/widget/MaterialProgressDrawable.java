/*
 * Thin wrapper on the support library's CircularProgressDrawable. The arc's animation, colours and
 * drawing all come from the superclass, and this class only fixes the size preset and renames the
 * arrow switch.
 */
package com.quateno.lubo.widget;

import android.content.Context;
import android.support.v4.widget.CircularProgressDrawable;
import android.view.View;

/**
 * The Material spinner: an arc that grows, shrinks and turns while running, cycling through the
 * colour scheme, drawn over its background colour.
 */
public class MaterialProgressDrawable extends CircularProgressDrawable {

    /**
     * @param parent the view that shows the drawable; it redraws it through the drawable callback
     *               that setImageDrawable sets
     */
    public MaterialProgressDrawable(Context context, View parent) {
        super(context);
        // The standard 40dp spinner, centred in the bounds.
        setStyle(DEFAULT);
    }

    public void showArrow(boolean show) {
        // The arrow is an arrowhead drawn at the end of the arc.
        setArrowEnabled(show);
    }
}
