/*
 * Result of a rise/set calculation: a RiseSetType classifying the day plus the event times found.
 * Calculator treats only Normal as valid.
 */
package com.welbelia.lunasolcallibrary;

public class CelestialObjectRiseSet {
    public enum EventType {
        RISE,
        SET,
        TRANSIT
    }

    public enum RiseSetType {
        Normal,
        AllDayBelowHorizon,
        AllDayAboveHorizon,
        RiseInvalid,
        SetInvalid
    }

    public RiseSetType type;
    public double distance;
    /**
     * Created with the object, so events is never null and callers add to it directly.
     */
    public final CelestialEvents events = new CelestialEvents();
};
