/*
 * Pairs a date-time with a distance in final fields; only code in this package can create one.
 */
package com.welbelia.lunasolcallibrary;

import java.util.Calendar;

public class Perihelion {
    public final Calendar dateTime;
    public final double distance;

    Perihelion(Calendar dateTime, double distance) {
        this.dateTime = dateTime;
        this.distance = distance;
    }
};
