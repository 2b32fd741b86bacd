/*
 * Compares two date strings parsed with the same SimpleDateFormat pattern and returns 1, -1 or 0
 * according to their millisecond values.
 */
package com.quateno.lubo.util;

import com.cydario.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static int compareDates(String date1, String date2, String pattern) {
        DateFormat df = new SimpleDateFormat(pattern);
        try {
            Date dt1 = df.parse(date1);
            Date dt2 = df.parse(date2);
            // For example, pattern "HH:mm" with "09:30" and "10:00" gives -1.
            if (dt1.getTime() > dt2.getTime()) {
                return 1;
            } else if (dt1.getTime() < dt2.getTime()) {
                return -1;
            } else {
                return 0;
            }
        } catch (Exception exception) {
            Logger.errorWithTag("DateFormatUtils", "exception --->" + exception.toString());
            // A parse failure also returns 0, the same result as equal dates.
            return 0;
        }
    }

}
