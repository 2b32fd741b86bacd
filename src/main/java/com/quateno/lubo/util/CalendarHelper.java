/*
 * Adds a zero-length event with a ten-minute alert reminder to the device calendar through the
 * CalendarContract content provider. addEvent first gets a calendar id from getOrCreateCalendarId.
 * That method queries the calendars table and, only when the query yields no row, inserts a local
 * calendar as a sync adapter and queries again. Each step reports failure as false or -1 when a
 * cursor or insert result is null.
 */
package com.quateno.lubo.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import com.cydario.Logger;

import java.util.TimeZone;

public class CalendarHelper {


    public static String dateFormat = "yyyy-MM-dd HH:mm";
    private static String calendarsUri = "content://com.android.calendar/calendars";
    private static String eventsUri = "content://com.android.calendar/events";
    private static String remindersUri = "content://com.android.calendar/reminders";
    private static String calendarName = "table";
    private static String accountName = "table@table.com";
    private static String accountType = "com.android.table";
    private static String calendarDisplayName = "日历提醒";


    /**
     * Returns false when no calendar id is found, when the event insert returns null, or when the
     * reminder insert returns null. A false after the event insert can leave the event in place
     * without its reminder.
     */
    public static Boolean addEvent(Context context, Long startMillis, String title, String description) {


        int calendarId = getOrCreateCalendarId(context);
        if (calendarId < 0) {
            return false;
        }
        ContentValues event = new ContentValues();
        event.put(Events.TITLE, title);
        event.put(Events.DESCRIPTION, description);
        event.put(Events.CALENDAR_ID, calendarId);
        event.put(Events.DTSTART, startMillis);
        // Start and end are the same instant, so the event has no duration.
        event.put(Events.DTEND, startMillis);
        Logger.errorWithTag("addCalendarEvent", startMillis.toString());
        //其他属性
        event.put(Events.HAS_ALARM, 1);//设置有闹钟提醒
        //调整时区
        event.put(Events.EVENT_TIMEZONE, "Asia/Shanghai");
        Uri newEvent = context.getContentResolver().insert(Uri.parse(eventsUri), event); //添加事件
        if (newEvent == null) {
            return false;
        }

        //event 提前十分钟有提醒
        ContentValues values = new ContentValues();
        // ContentUris.parseId reads the new event's row id from the end of the returned URI,
        // linking the reminder to that event.
        values.put(Reminders.EVENT_ID, ContentUris.parseId(newEvent));
        values.put(Reminders.MINUTES, 10);
        values.put(Reminders.METHOD, Reminders.METHOD_ALERT);
        Uri uri = context.getContentResolver().insert(Uri.parse(remindersUri), values);
        if (uri == null) {
            return false;
        }
        return true;
    }


    private static int getOrCreateCalendarId(Context context) {
        int calendarId = queryCalendarId(context);
        if (calendarId >= 0) {
            return calendarId;
        } else {
            // The id returned by the insert is only checked for success; the calendar id is then
            // read again through queryCalendarId.
            long id = createCalendar(context);
            if (id >= 0) {
                return queryCalendarId(context);
            } else {
                return -1;
            }
        }
    }

    /**
     * Queries every calendar with no selection and returns the _ID of the first row, so any
     * calendar already on the device is used before the one this class creates.
     */
    private static int queryCalendarId(Context context) {
        // query account by cr
        Cursor cursor = context.getContentResolver().query(Uri.parse(calendarsUri),
                null,
                null,
                null,
                null);

        if (cursor == null) {
            return -1;
        }
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // moveToFirst comes before getInt because a new cursor is positioned before the
                // first row.
                return cursor.getInt(cursor.getColumnIndex(Calendars._ID));
            } else {
                return -1;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static long createCalendar(Context context) {
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        value.put(Calendars.NAME, calendarName);
        value.put(Calendars.ACCOUNT_NAME, accountName);
        value.put(Calendars.ACCOUNT_TYPE, accountType);
        value.put(Calendars.CALENDAR_DISPLAY_NAME, calendarDisplayName);
        value.put(Calendars.VISIBLE, 1);
        value.put(Calendars.CALENDAR_COLOR, Color.BLUE);
        value.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
        value.put(Calendars.SYNC_EVENTS, 1);
        value.put(Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(Calendars.OWNER_ACCOUNT, accountName);
        value.put(Calendars.CAN_ORGANIZER_RESPOND, 0);
        Uri calendarUri = Uri.parse(calendarsUri);
        // The provider accepts calendar inserts only from a sync adapter, so the URI marks the
        // caller as one and names the same account as the values.
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME, accountName)
                .appendQueryParameter(Calendars.ACCOUNT_TYPE, accountType)
                .build();
        Uri result = context.getContentResolver().insert(calendarUri, value);
        return result == null ? -1 : ContentUris.parseId(result);
    }
}
