/*
 * Holds rise and set values; valid stays false until code sets it.
 */
package com.welbelia.lunasolcallibrary;

public class AltitudeTimes {
    public boolean valid = false;
    public double rise;
    public double set;
};
