package com.welbelia.lunasolcallibrary;

// All times in UT hours from 00:00 UT of the local date (not wrapped into 0-24)
public class SunInfo {
    public CelestialEvents events;

    public double astronomicalTwilightMorning;
    public double astronomicalTwilightEvening;
    public boolean astronomicalTwilightValid;

    public double nauticalTwilightMorning;
    public double nauticalTwilightEvening;
    public boolean nauticalTwilightValid;

    public double civilTwilightMorning;
    public double civilTwilightEvening;
    public boolean civilTwilightValid;

    // end of the morning and start of the evening golden hour (sun at +6°)
    public double goldenHourMorning;
    public boolean goldenHourMorningValid;
    public double goldenHourEvening;
    public boolean goldenHourEveningValid;

    // sun from -8° to -4° in the morning, from -4° to -8° in the evening
    public double blueHourMorningBegin;
    public double blueHourMorningEnd;
    public boolean blueHourMorningValid;
    public double blueHourEveningBegin;
    public double blueHourEveningEnd;
    public boolean blueHourEveningValid;
};
