/*
 * Plain holder of two solar values computed elsewhere, with no logic.
 */
package com.welbelia.lunasolcallibrary;

public class CelestialSunDetails {
    public double eot; // minutes
    public double decl;
};
