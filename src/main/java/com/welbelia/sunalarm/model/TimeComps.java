/*
 * Mutable hours, minutes and seconds fields, public and unchecked for range.
 */
package com.welbelia.sunalarm.model;

public class TimeComps
{
    public int hours;
    public int minutes;
    public int seconds;
}
