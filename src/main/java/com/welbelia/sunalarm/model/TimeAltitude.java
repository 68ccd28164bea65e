/*
 * Immutable pair of a millisecond timestamp and an altitude value; both fields are final and set
 * once in the constructor.
 */
package com.welbelia.sunalarm.model;

final class TimeAltitude
{
    private final long timeInMillis;
    private final double altitude;

    public TimeAltitude(long timeInMillis, double altitude)
    {
        this.timeInMillis = timeInMillis;
        this.altitude = altitude;
    }

    public double getAltitude()
    {
        return altitude;
    }

    public long getTime()
    {
        return timeInMillis;
    }
}
