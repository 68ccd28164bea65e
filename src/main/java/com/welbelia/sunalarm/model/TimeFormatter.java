/*
 * Static helpers that turn calendars, millisecond times, day lengths and time differences into
 * display strings. getUTCDiff also computes a place's offset from UTC in hours for a given date.
 * They hold no state and work from their arguments plus the default locale and time zone.
 */
package com.welbelia.sunalarm.model;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeFormatter
{
    /**
     * Formats the date and the time separately and joins them with one space.
     */
    public static String formatDateTime(DateFormat dateFormat, DateFormat timeFormat, Calendar calendar)
    {
        Date d = calendar.getTime();

        return dateFormat.format(d) + " " + timeFormat.format(d);
    }

    public static String formatDateTime(DateFormat dateFormat, DateFormat timeFormat, long timeInMillis)
    {
        Date d = new Date(timeInMillis);

        return dateFormat.format(d) + " " + timeFormat.format(d);
    }

    /**
     * Splits fractional hours into whole hours, minutes and rounded seconds. A rounded 60 seconds
     * carries upward: 1.99999 gives 59 minutes and 60 seconds, which becomes 2h00m00s.
     */
    public static String formatDayLengthString(double dayLengthInHours)
    {
        int hours, minutes, seconds;

        hours = (int)dayLengthInHours;
        double remainder = dayLengthInHours - hours;
        minutes = (int)(remainder * 60f);
        remainder = (remainder * 3600f) - (minutes * 60);
        seconds = (int)(remainder + 0.5f);

        if (seconds >= 60)
        {
            seconds -= 60;

            if (++minutes >= 60)
            {
                minutes -= 60;
                hours++;
            }
        }

        return String.format(Locale.getDefault(), "%dh%02dm%02ds", hours, minutes, seconds);
    }

    /**
     * Returns a dash for an invalid time without reading the calendar.
     */
    public static String formatTime(DateFormat dateFormat, boolean isValid, Calendar calendar)
    {
        return isValid ? dateFormat.format(calendar.getTime()) : "-";
    }

    /**
     * Uses the place's time zone when its id is non-empty, otherwise the device default. Daylight
     * saving is judged at noon of the calendar's date in that zone, so a raw offset of +1 with one
     * hour of summer saving gives 2.0.
     */
    public static double getUTCDiff(Place place, Calendar calendar)
    {
        TimeZone tz = TimeZone.getDefault();

        if (place != null && place.getTimezoneId() != null && place.getTimezoneId().length() > 0)
        {
            tz = place.getTimezone();
        }

        Calendar tmpUtc = Calendar.getInstance(tz);

        tmpUtc.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        tmpUtc.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        tmpUtc.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
        tmpUtc.set(Calendar.HOUR_OF_DAY, 12);
        tmpUtc.set(Calendar.MINUTE, 0);
        tmpUtc.set(Calendar.SECOND, 0);

        double utcDiffHours = tz.getRawOffset() / 1000.0 / 3600;

        if (tz.useDaylightTime())
        {
            boolean inDaylightSavingTime = tz.inDaylightTime(tmpUtc.getTime());

            if (inDaylightSavingTime)
            {
                utcDiffHours += tz.getDSTSavings() / 1000.0 / 3600.0;
            }
        }
        return utcDiffHours;
    }

    /**
     * Positive when now is later than then. Minutes round half away from zero before the split: a
     * difference of -90.4 minutes gives -90, so hours are -1 with 30 remaining, and the result is
     * -1h30m.
     */
    public static String timeOffset(Calendar now, Calendar then)
    {
        double off = (now.getTimeInMillis() - then.getTimeInMillis()) / 1000.0 / 60.0;

        long offsetMinutes = (long)(off < 0.0 ? off - 0.5 : off + 0.5);

        long offsetHours = (long)(offsetMinutes / 60.0);
        long remainingMinutes = Math.abs(offsetMinutes - offsetHours * 60);

        return String.format(Locale.getDefault(),"%s%dh%02dm", offsetMinutes < 0 ? "-" : "+", Math.abs(offsetHours), remainingMinutes);
    }
}
