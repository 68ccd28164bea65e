/*
 * Mutable holder of computed position values for a celestial object, with no logic.
 */
package com.welbelia.lunasolcallibrary;

public class CelestialObjectPosition {
    public double ra;
    public double decl;
    public double r;
    public double L;
    public double M;
    public double longitude;
    public double altitude;
    public double azimuth;
};
