/*
 * Plain holder for an hour angle (HA) and a declination (decl).
 */
package com.welbelia.lunasolcallibrary;

public class CelestialCoordinate {
    public double HA;
    public double decl;
};
