/*
 * Gathers date formatting, runtime permission requests and a loading-spinner shortcut.
 * checkPermissions works as a pair with BaseActivity. The request goes out with
 * PERMISSION_REQUEST_CODE, and BaseActivity's onRequestPermissionsResult turns the answer for that
 * code into ON_PERMISSION_STATE_CHANGE on the EventBus. A screen listens for that event in
 * observePermissionState.
 */
package com.quateno.lubo.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateFormatter {

    /**
     * The request code of checkPermissions; BaseActivity posts the answer to this request as
     * ON_PERMISSION_STATE_CHANGE.
     */
    public static final int PERMISSION_REQUEST_CODE = 1100;

    /**
     * @param millis epoch milliseconds
     * @param pattern a SimpleDateFormat pattern; an empty one gives month, day and time
     */
    public static String format(long millis, String pattern) {
        // A new formatter is built on every call, so threads never share formatter state. The time
        // zone is the device default, and a null pattern throws at isEmpty.
        return new SimpleDateFormat(pattern.isEmpty() ? "MM月dd日 HH:mm" : pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * True when every permission is already held. Otherwise the missing ones are requested and
     * false is returned; the answer arrives as ON_PERMISSION_STATE_CHANGE (true when all are
     * granted).
     */
    public static boolean checkPermissions(Activity activity, String[] permissions) {
        // Only the permissions not yet held are requested, so the later event covers just those.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // The activity must extend BaseActivity for the answer to become an event, and the call
        // returns before the user has answered.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        return false;
    }

    /**
     * Shows the loading spinner in the image view.
     */
    public static void startLoading(Context context, ImageView imageView) {
        AppHelper.loadSpinner(context, imageView);
    }
}
