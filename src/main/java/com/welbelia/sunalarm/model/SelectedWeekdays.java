package com.welbelia.sunalarm.model;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Stores the chosen days as a bit mask, one bit per day with Monday as bit 0. This is independent
 * of Calendar's numbering, where Sunday is 1. For example, Monday, Wednesday and Sunday give 1 + 4
 * + 64 = 69.
 */
public class SelectedWeekdays
{
    public enum Weekday
    {
        MONDAY(1),
        TUESDAY(1 << 1),
        WEDNESDAY(1 << 2),
        THURSDAY(1 << 3),
        FRIDAY(1 << 4),
        SATURDAY(1 << 5),
        SUNDAY(1 << 6);

        private static final Map<Number, Weekday> map = new HashMap<>();

        static
        {
            for (Weekday weekday : Weekday.values())
            {
                map.put(weekday.value, weekday);
            }
        }

        private final int value;

        /**
         * Accepts a single-bit value only; a combined mask such as 3, or 0, returns null.
         */
        public static Weekday valueOf(int weekdayInt)
        {
            return map.get(weekdayInt);
        }

        Weekday(final int value)
        {
            this.value = value;
        }

        int getValue()
        {
            return value;
        }
    }

    private int selectedWeekdays;

    /**
     * Checks if a given weekday is selected (using java.util.Calendar day-of-week constants)
     */
    public boolean isSelected(int weekday)
    {
        return isSelected(calendarWeekdayToWeekday(weekday));
    }

    /**
     * Selects a given weekday (using java.util.Calendar day-of-week constants)
     */
    public void selectWeekday(int weekday)
    {
        selectWeekday(calendarWeekdayToWeekday(weekday));
    }

    /**
     * Checks if a given weekday is selected
     */
    public boolean isSelected(Weekday weekday)
    {
        // Only bits up to 1 << 6 are used, so any set bit gives a positive result.
        return (selectedWeekdays & weekday.getValue()) > 0;
    }

    /**
     * Selects a given weekday
     */
    public void selectWeekday(Weekday weekday)
    {
        selectedWeekdays |= weekday.getValue();
    }

    /**
     * Takes the raw mask as returned by getRawValue. A value of 0 selects no day, which makes
     * createScheduledAlarm return null.
     */
    public SelectedWeekdays(int selectedWeekdays)
    {
        this.selectedWeekdays = selectedWeekdays;
    }

    private Weekday calendarWeekdayToWeekday(int calendarWeekday)
    {
        switch (calendarWeekday)
        {
            case Calendar.MONDAY:
                return Weekday.MONDAY;

            case Calendar.TUESDAY:
                return Weekday.TUESDAY;

            case Calendar.WEDNESDAY:
                return Weekday.WEDNESDAY;

            case Calendar.THURSDAY:
                return Weekday.THURSDAY;

            case Calendar.FRIDAY:
                return Weekday.FRIDAY;

            case Calendar.SATURDAY:
                return Weekday.SATURDAY;

            case Calendar.SUNDAY:
                return Weekday.SUNDAY;

            // Values outside Calendar's day constants are treated as Monday.
            default:
                return Weekday.MONDAY;
        }
    }

    private int weekdayToCalendarWeekday(Weekday weekday)
    {
        switch (weekday)
        {
            case MONDAY:
                return Calendar.MONDAY;

            case TUESDAY:
                return Calendar.TUESDAY;

            case WEDNESDAY:
                return Calendar.WEDNESDAY;

            case THURSDAY:
                return Calendar.THURSDAY;

            case FRIDAY:
                return Calendar.FRIDAY;

            case SATURDAY:
                return Calendar.SATURDAY;

            case SUNDAY:
                return Calendar.SUNDAY;

            default:
                return -1;
        }
    }

    /**
     * Get the raw integer value of the selected weekdays (to save to storage).
     * The integer value is a bit mask of the weekdays the alarm should go off.
     *
     * @return integer value of the selected weekdays bitmask
     */
    public int getRawValue()
    {
        return selectedWeekdays;
    }
}
