/*
 * Turns date strings in several server formats into display text. Each public string method parses
 * with one of the two getDateFormatted overloads. If parsing throws ParseException, the method
 * logs it and returns the input string unchanged. With no pattern, output uses the device's locale
 * date and time formats from DateFormat; otherwise it uses a SimpleDateFormat built from the
 * pattern in the default locale and time zone. The one-argument parser reads SERVER_FORMAT, while
 * the two-argument one parses in UTC.
 */
package com.melralor.appcore.utils;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MelralorDate {

    private static final String TAG = MelralorDate.class.getSimpleName();

    public static final String SERVER_FORMAT = "yyyy/MM/dd HH:mm:ss Z";

    /**
     * Formats a millisecond timestamp relative to now in abbreviated form; a minResolution of 0
     * lets differences under a minute be shown in seconds.
     */
    public static String getTimeAgo(@NonNull Context context, long date) {
        long now = new Date().getTime();
        CharSequence date2 = DateUtils.getRelativeTimeSpanString(date, now, 0, DateUtils.FORMAT_ABBREV_ALL);
        return date2.toString();
    }

    /**
     * Joins the locale's short date and its time with one space; the context supplies the user's
     * date order and 12/24-hour setting.
     */
    public static String getDateTime(@NonNull Context context, @NonNull String date) {
        try {
            Date dateFormatted = getDateFormatted(date);
            date = String.format("%s %s", DateFormat.getDateFormat(context).format(dateFormatted),
                    DateFormat.getTimeFormat(context).format(dateFormatted));
        } catch (ParseException e) {
            Log.e(TAG, "Error Parsing date: " + e.getMessage());
        }
        return date;
    }

    public static String getDate(@NonNull Context context, @NonNull String date) {
        return getDate(context, date, null);
    }

    /**
     * A null format selects the locale date format; any other value is applied as a
     * SimpleDateFormat pattern in the default locale.
     */
    public static String getDate(@NonNull Context context, @NonNull String date, String format) {
        try {
            Date dateFormatted = getDateFormatted(date);
            date = null == format ? DateFormat.getDateFormat(context).format(dateFormatted) :
                    new SimpleDateFormat(format).format(dateFormatted);
        } catch (ParseException e) {
            Log.e(TAG, "Error Parsing date: " + e.getMessage());
        }
        return date;
    }

    public static String getTime(@NonNull Context context, @NonNull String date) {
        try {
            Date dateFormatted = getDateFormatted(date);
            date = DateFormat.getTimeFormat(context).format(dateFormatted);
        } catch (ParseException e) {
            Log.e(TAG, "Error Parsing date: " + e.getMessage());
        }
        return date;
    }

    /**
     * Gives the same relative span as getTimeAgo, but starts from a SERVER_FORMAT string;
     * unparsable input is returned as is.
     */
    public static String getRelativeDate(@NonNull String date) {
        try {
            Date dateFormatted = getDateFormatted(date);
            long originalTimeInDate = dateFormatted.getTime();
            long now = new Date().getTime();
            CharSequence relativeDate = DateUtils.getRelativeTimeSpanString(
                    originalTimeInDate,
                    now,
                    0,
                    DateUtils.FORMAT_ABBREV_ALL);
            date = relativeDate.toString();
        } catch (ParseException e) {
            Log.e(TAG, "Error Parsing date: " + e.getMessage());
        }
        return date;
    }

    @NonNull
    public static Date getDateFormatted(@NonNull String date) throws ParseException {
        // The pattern's Z reads a numeric offset such as +0100, so that offset in the string, not
        // the device zone, fixes the parsed instant.
        SimpleDateFormat sdf = new SimpleDateFormat(SERVER_FORMAT, Locale.getDefault());
        return sdf.parse(date);
    }

    public static String getDateTimeWithFormat(@NonNull Context context, @NonNull String date, String format) {
        // Parses in UTC through the four-argument getDateTime, then formats with the given pattern
        // or, when it is null, the locale date and time.
        return getDateTime(context, date, "yyyy-MM-dd'T'HH:mm:ss'Z'", format);
    }

    public static String getDateTime(@NonNull Context context, @NonNull String date, @NonNull String inputFormat, String outputFormat) {
        try {
            Date dateFormatted = getDateFormatted(date, inputFormat);
            date = null == outputFormat ?
                    String.format("%s %s", DateFormat.getDateFormat(context).format(dateFormatted),
                            DateFormat.getTimeFormat(context).format(dateFormatted)) :
                    new SimpleDateFormat(outputFormat).format(dateFormatted);
        } catch (ParseException e) {
            Log.e(TAG, "Error Parsing date: " + e.getMessage());
        }
        return date;
    }

    @NonNull
    public static Date getDateFormatted(@NonNull String date, @NonNull String format) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        // In patterns with a quoted 'Z' the letter is matched literally rather than as an offset,
        // so this UTC zone is what makes such values read as UTC.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.parse(date);
    }

    public static String getDateOffice365(@NonNull Context context, @NonNull String date, String format) {
        try {
            // Takes the same input pattern as getDateTimeWithFormat, but a null format yields only
            // the locale date, with no time.
            Date dateFormatted = getDateFormatted(date, ("yyyy-MM-dd'T'HH:mm:ss'Z'"));
            date = null == format ? DateFormat.getDateFormat(context).format(dateFormatted) :
                    new SimpleDateFormat(format).format(dateFormatted);
        } catch (ParseException e) {
            Log.e(TAG, "Error Parsing date: " + e.getMessage());
        }
        return date;
    }

    public static String getDateMessage(@NonNull Context context, @NonNull String date, String format) {
        try {
            // Input of the form day/month/year hour:minute carries no zone, so it is read as UTC
            // and shown in the device zone.
            Date dateFormatted = getDateFormatted(date, ("dd/MM/yyyy HH:mm"));
            date = null == format ? DateFormat.getDateFormat(context).format(dateFormatted) :
                    new SimpleDateFormat(format).format(dateFormatted);
        } catch (ParseException e) {
            Log.e(TAG, "Error Parsing date: " + e.getMessage());
        }
        return date;
    }

    public static String getTimeOffice365(@NonNull Context context, @NonNull String date) {
        try {
            Date dateFormatted = getDateFormatted(date, ("yyyy-MM-dd'T'HH:mm:ss'Z'"));
            // Returns only the locale time of the UTC-parsed value, converted to the device zone.
            date = DateFormat.getTimeFormat(context).format(dateFormatted);
        } catch (ParseException e) {
            Log.e(TAG, "Error Parsing date: " + e.getMessage());
        }
        return date;
    }

}
