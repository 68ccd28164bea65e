/*
 * Pairs a Calendar time with a distance in final fields; only code in this package can construct
 * it.
 */
package com.welbelia.lunasolcallibrary;

import java.util.Calendar;

public class Aphelion {
    public final Calendar dateTime;
    public final double distance;

    Aphelion(Calendar dateTime, double distance) {
        this.dateTime = dateTime;
        this.distance = distance;
    }
};
