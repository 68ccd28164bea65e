package com.welbelia.lunasolcallibrary;

public class CelestialMoonDetails {
    public double visibility; // illuminated fraction
    public double age; // days
    public double distance; // km
};
