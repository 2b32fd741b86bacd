/*
 * Keeps one process-wide list of activities so they can be finished together or by class name.
 * getInstance creates the list along with the instance, and push also creates it if it is missing.
 * finishAll finishes every non-null entry and then empties the list.
 */
package com.quateno.lubo.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ActivityStack {

    private static Stack<Activity> activities;
    private static volatile ActivityStack instance;

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                    activities = new Stack<>();
                }
            }
        }

        return instance;
    }

    public void push(Activity activity) {
        if (activities == null) {
            activities = new Stack<>();
        }
        activities.add(activity);
    }


    public void finishAll() {
        int count = activities.size();
        for (int i = 0; i < count; i++) {
            if (activities.get(i) != null) {
                activities.get(i).finish();
            }
        }
        activities.clear();
    }


    /**
     * Matches by substring of getLocalClassName, so "Main" finishes both MainActivity and
     * MainDetailActivity. Matches are collected and removed after the loop, which keeps indexes
     * stable while iterating, and removeAll runs only when at least one entry matched.
     */
    public void finishByClassName(String name) {
        int count = activities.size();
        Activity activity = null;
        List<Activity> finished = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            if (activities.get(i) != null) {
                if (activities.get(i).getLocalClassName().contains(name)) {
                    activity = activities.get(i);
                    activity.finish();
                    finished.add(activity);
                }
            }
        }
        if (activity != null) {
            activities.removeAll(finished);
        }
    }

}
