package com.welbelia.lunasolcallibrary;

import java.util.Calendar;

// Times in UT hours from 00:00 UT of the local date (not wrapped into 0-24)
public class MoonInfo {
    public CelestialEvents events;

    // next new moon, waxing crescent, first quarter, waxing gibbous, full moon, waning gibbous,
    // third quarter and waning crescent (UTC)
    public Calendar[] phases;
};
