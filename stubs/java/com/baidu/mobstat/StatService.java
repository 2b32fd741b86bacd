// Stand-in for Baidu Mobstat's StatService (mtj-sdk), whose jar classes carry no stack map frames and fail the JVM's verifier under Robolectric: logs the calls.
package com.baidu.mobstat;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class StatService {
    private static final String TAG = "StatService";

    public static void start(Context context) {
        Log.i(TAG, "start");
    }

    public static synchronized void onResume(Activity activity) {
        Log.i(TAG, "onResume " + activity.getClass().getSimpleName());
    }

    public static synchronized void onPause(Activity activity) {
        Log.i(TAG, "onPause " + activity.getClass().getSimpleName());
    }

    public static synchronized void onPageStart(Context context, String page) {
        Log.i(TAG, "onPageStart " + page);
    }

    public static synchronized void onPageEnd(Context context, String page) {
        Log.i(TAG, "onPageEnd " + page);
    }
}
