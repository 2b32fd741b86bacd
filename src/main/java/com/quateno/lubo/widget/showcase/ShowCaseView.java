/*
 * Shows a list of page views one at a time inside a full-window FrameLayout added to the
 * activity's decor view. addViews must come before show. Each dismiss replaces the page with the
 * next one, and after the last it removes and nulls the container, so later dismisses do nothing
 * until show runs again.
 */
package com.quateno.lubo.widget.showcase;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A guide laid over the whole activity: its pages show one at a time, and each dismiss moves on to
 * the next page until the last one is gone.
 */
public class ShowCaseView {
    private final Activity activity;
    private final List<View> views = new ArrayList<>();
    private FrameLayout container;
    private int index;

    public ShowCaseView(Context context) {
        // The cast throws unless the context is the Activity itself, not the application or a
        // wrapper.
        this.activity = (Activity) context;
    }

    public void addViews(List<View> list) {
        views.addAll(list);
    }

    public void show() {
        // Nothing is added and container stays null, so dismiss does nothing either.
        if (views.isEmpty()) {
            return;
        }
        index = 0;
        container = new FrameLayout(activity);
        // Swallows touches, so the screen under the guide can't be used while it shows.
        container.setClickable(true);
        container.addView(views.get(index));
        ((ViewGroup) activity.getWindow().getDecorView()).addView(container,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        if (container == null) {
            return;
        }
        container.removeAllViews();
        index++;
        if (index < views.size()) {
            container.addView(views.get(index));
        } else {
            ((ViewGroup) container.getParent()).removeView(container);
            container = null;
        }
    }
}
