/*
 * Holds computed times of solar and lunar events as package-private Calendar fields, alongside
 * boolean flags named after those events; with no methods, code in this package fills and reads
 * the fields directly.
 */
package com.welbelia.sunalarm.model;

import java.util.Calendar;

class CalculatedAlarmEvents {
    Calendar sunrise;
    Calendar sunset;

    Calendar altitudeMorning;
    Calendar altitudeEvening;

    Calendar moonrise;
    Calendar moonset;
    Calendar lowerCulminationMoon;
    Calendar moontransit;

    /**
     * Each morning and evening window keeps a start and an end time but shares one flag between
     * them.
     */
    Calendar goldenHourMorningStart;
    Calendar goldenHourMorningEnd;
    Calendar blueHourMorningStart;
    Calendar blueHourMorningEnd;

    Calendar goldenHourEveningStart;
    Calendar goldenHourEveningEnd;
    Calendar blueHourEveningStart;
    Calendar blueHourEveningEnd;

    Calendar civilTwilightStart;
    Calendar civilTwilightEnd;

    Calendar nauticalTwilightStart;
    Calendar nauticalTwilightEnd;

    Calendar astronomicalTwilightStart;
    Calendar astronomicalTwilightEnd;

    Calendar sunnoon;
    Calendar solarMidnight;

    /**
     * Unlike the other fields this is an array, holding several times with no matching flag.
     */
    Calendar[] moonPhases;
    Calendar equinox;
    Calendar solstice;
    Calendar timeOfDay;

    /**
     * Until assigned, these flags default to false and every Calendar field to null.
     */
    boolean sunriseValid;
    boolean sunsetValid;
    boolean moonriseValid;
    boolean moonsetValid;
    boolean lowerCulminationMoonValid;
    boolean moontransitValid;

    boolean goldenHourMorningValid;
    boolean blueHourMorningValid;
    boolean goldenHourEveningValid;
    boolean blueHourEveningValid;

    boolean civilTwilightValid;
    boolean nauticalTwilightValid;
    boolean astronomicalTwilightValid;

    boolean sunnoonValid;
    boolean solarMidnightValid;

    boolean altitudeValid;
}
