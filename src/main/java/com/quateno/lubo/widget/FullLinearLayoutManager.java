/*
 * Lets a RecyclerView size itself to its items by measuring each one during onMeasure. Each
 * position is measured through measureScrapChild into the shared two-slot array and summed along
 * the orientation, while the cross size comes from the first item alone. A dimension takes the
 * spec size only when its mode is EXACTLY.
 */
package com.quateno.lubo.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class FullLinearLayoutManager extends LinearLayoutManager {

    private static final String TAG = FullLinearLayoutManager.class.getSimpleName();

    /**
     * Slot 0 holds the last measured width and slot 1 the last measured height, both with margins;
     * it is reused for every item and keeps old values between measurements.
     */
    private int[] mMeasuredDimension = new int[2];
    public FullLinearLayoutManager(Context context) {
        super(context);
    }

    public FullLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;
        // Vertical example: items 40, 50 and 60 px tall give height 150, and width is the first
        // item's width; horizontal swaps the roles.
        for (int i = 0; i < getItemCount(); i++) {
            measureScrapChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), mMeasuredDimension);
            if (getOrientation() == HORIZONTAL) {
                width = width + mMeasuredDimension[0];
                if (i == 0) height = mMeasuredDimension[1];
            } else {
                height = height + mMeasuredDimension[1];
                if (i == 0) width = mMeasuredDimension[0];
            }
        }

        // With no break, EXACTLY falls through into the empty AT_MOST case; AT_MOST and
        // UNSPECIFIED keep the summed content size.
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
            case View.MeasureSpec.AT_MOST:
        }
        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
            case View.MeasureSpec.AT_MOST:
        }
        setMeasuredDimension(width, height);
    }

    private void measureScrapChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredDimension) {
        // When recycler.getScrapList() is empty, measuredDimension is left unchanged.
        if (recycler.getScrapList().size() <= 0)
            return;
        try {
            View view = recycler.getViewForPosition(position);
            if (view != null){
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                // The passed specs are UNSPECIFIED, so the child's own layout params and the
                // padding decide the resulting child specs.
                int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), params.width);
                int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), params.height);
                view.measure(childWidthSpec, childHeightSpec);
                measuredDimension[0] = view.getMeasuredWidth() + params.leftMargin + params.rightMargin;
                measuredDimension[1] = view.getMeasuredHeight() + params.bottomMargin + params.topMargin;
                recycler.recycleView(view);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
