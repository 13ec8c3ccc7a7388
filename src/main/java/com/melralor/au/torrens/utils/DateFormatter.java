/*
 * Converts a UTC timestamp string in the server's "yyyy-MM-dd HH:mm:ss" layout into a DateTime
 * holding a day-month-year string and an hour-minute string, both shown in the device's current
 * time zone and the app's language; it returns null when the input does not parse.
 */
package com.melralor.au.torrens.utils;

import android.util.Log;

import com.melralor.au.torrens.app.MelralorApp;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatter {
    private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String APPLICATION_FORMAT_DATE = "dd-MMM-yyyy";
    private static final String APPLICATION_FORMAT_TIME = "HH:mm";

    public static DateTime format(String time){
        DateFormat zuluFormat = new SimpleDateFormat(SERVER_FORMAT);
        zuluFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date d;
        DateTime date = null;
        String language = MelralorApp.getAppLocale().getLanguage();
        String country = "";
        // Only Portuguese gets a country, Brazil, so month abbreviations follow that regional
        // variant; other languages use a Locale with language only.
        if(language.equals("pt")) country = "BR";

        try {
            d = zuluFormat.parse(time);
            DateFormat formatter = new SimpleDateFormat(APPLICATION_FORMAT_DATE, new Locale(MelralorApp.getAppLocale().getLanguage(), country));
            // Parsing is done in UTC but output uses the default zone, so "23:30:00" on a UTC+10
            // device gives time "09:30" and the next day's date.
            formatter.setTimeZone(Calendar.getInstance().getTimeZone());
            DateFormat formatter2 = new SimpleDateFormat(APPLICATION_FORMAT_TIME, new Locale(MelralorApp.getAppLocale().getLanguage(), country));
            formatter2.setTimeZone(Calendar.getInstance().getTimeZone());
            date = new DateTime();
            date.setDate(formatter.format(d));
            date.setTime(formatter2.format(d));
        } catch (ParseException e) {
            Log.i("DateFormatterUAM: ", e.getMessage());
        }
        return date;
    }
}
