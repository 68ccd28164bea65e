/*
 * Finds the next solar eclipse seen from a given latitude and longitude, starting at a date, by
 * reading rows of 28 polynomial coefficients from an eclipse database and evaluating local
 * circumstances for each row. For each row it first iterates to the instant of closest approach at
 * the observer, then to the contacts with the l1a circle (c1, c4) and, when the observer lies
 * inside the l2a circle, to the contacts with that circle (c2, c3). The sun's altitude at each
 * instant decides which phases are visible, and contacts below the horizon are replaced by
 * iterated sunrise or sunset times. The five circumstance objects and rhoSin0/rhoCos0 are shared
 * instance state that getNextEvents sets up in order before the helpers read them. init must
 * succeed before getNextEvent returns anything but null.
 */
package com.welbelia.lunasolcallibrary.eclipse;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * This class describes a calculator for solar eclipse events.
 * The calculator works on the base of elements, which are taken from a
 * {@link com.welbelia.lunasolcallibrary.eclipse.SolarEclipseDatabase}.
 *
 * @see com.welbelia.lunasolcallibrary.eclipse.SolarEclipseDatabase
 * @see com.welbelia.lunasolcallibrary.eclipse.SolarEclipse
 *
 */
public class SolarEclipseCalculator {

    // TAG for Logging
    private static final String TAG = "SolarEclipseCalculator";

    /**
     * Number of leading cursor columns copied into the elements array; indices 0 to 27 are read,
     * and 26 and 27 scale zeta into the radii l1a and l2a.
     */
    private static final int ELEMENTS_COUNT = 28;

    /**
     * Source of the element rows; its init result sets the initialized flag, and searchElements
     * supplies the cursor walked in getNextEvents.
     */
    private final EclipseDatabase solarEclipseDB;
    /**
     * Scratch state shared by all helper methods: mid holds closest approach and c1 to c4 hold the
     * contacts. They are reset for each database row, and in rise/set cases some are replaced by
     * clones, so initCircumstances builds fresh objects before each search.
     */
    private SolarCircumstance c1,c2,c3,c4,mid;
    /**
     * Observer position terms derived from the latitude once per search in getNextEvents;
     * timelocdependent reads them, so they must be set before any circumstance is evaluated.
     */
    private double rhoSin0,rhoCos0;
    // initialized is true, if the database for eclipses is initialized.
    private boolean initialized = false;
    /**
     * Zone for the calendars built by getDateTime, so that hour fields are set without a local
     * offset.
     */
    private final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /**
     * Default Constructor
     */
    public SolarEclipseCalculator(Context context) {
        // Only creates the database; init must still be called before getNextEvent returns
        // results.
        this.solarEclipseDB = new SolarEclipseDatabase(context);
    }

    /**
     * Refines c.t to first or last contact. Each pass computes the offset from closest approach at
     * which the observer's distance from the axis equals l1a, subtracts the residual from c.t and
     * re-evaluates at the new time. The sign is -1 for C1 and C2 types, so the solution lies
     * before the minimum, and +1 otherwise. It stops once the step is within 1e-6 or after 50
     * passes.
     */
    private void c1c4iterate(double[] elements, SolarCircumstance c, double deltaT) {
        timelocdependent(elements, c, deltaT);
        double defacto_sign;
        if (c.type == SolarCircumstance.EventType.C1 || c.type == SolarCircumstance.EventType.C2) {
            defacto_sign = -1;
        } else {
            defacto_sign = 1;
        }
        double dt = 1;
        int iter=0;
        while (((dt > 0.000001) || (dt < -0.000001)) && (iter++ < 50)) {
            double nd = Math.sqrt(c.nSquare);
            double td = (c.a * c.v2 - c.u * c.b) / nd / c.l1a;
            double zd = defacto_sign * c.l1a * Math.sqrt(1-td*td)/nd;
            dt = (c.u * c.a + c.v2 * c.b) / c.nSquare - zd;
            c.t -= dt;
            timelocdependent(elements, c, deltaT);
        }
    }

    /**
     * Same iteration as c1c4iterate, but against the l2a radius for second and third contact. The
     * sign is flipped again when mid.l2a is negative, the case classed as TOTAL, because zd then
     * changes direction. It reads mid, so mid must already be evaluated.
     */
    private void c2c3iterate(double[] elements, SolarCircumstance c, double deltaT) {
        timelocdependent(elements, c, deltaT);
        double defacto_sign;
        if (c.type == SolarCircumstance.EventType.C1 || c.type == SolarCircumstance.EventType.C2) {
            defacto_sign = -1;
        } else {
            defacto_sign = 1;
        }
        if (mid.l2a < 0) {
            defacto_sign = -defacto_sign;
        }
        double dt = 1;
        int iter=0;
        while (((dt > 0.000001) || (dt < -0.000001)) && (iter++ < 50)) {
            double nd = Math.sqrt(c.nSquare);
            double td = (c.a * c.v2 - c.u * c.b) / nd / c.l2a;
            double zd = defacto_sign * c.l2a * Math.sqrt(1-td*td)/nd;
            dt = (c.u * c.a + c.v2 * c.b) / c.nSquare - zd;
            c.t -= dt;
            timelocdependent(elements, c, deltaT);
        }
    }

    /**
     * Altitude in whole degrees for output. Rise and set contacts report 0. Altitudes between
     * -0.00524 rad and 0, which still count as ABOVE_HORIZON in observational, are clamped to 0 so
     * they never show as negative. Example: 0.5 rad gives 28.65 degrees, rounded to 29.
     */
    private double getAlt(SolarCircumstance c) {
        if (c.visibility == SolarCircumstance.Visibility.SUNRISE
                || c.visibility == SolarCircumstance.Visibility.SUNSET) {
            // Am Horizont -> Alt = 0
            return 0;
        } else {
            double alt;
            if (c.alt < 0.0 && c.alt >= -0.00524) {
                alt = 0.0;
            } else {
                alt = c.alt * 180/Math.PI;
            }
            return Math.floor(alt + 0.5);
        }
    }

    /**
     * Azimuth converted to degrees, shifted up into 0 to 360 and rounded half up. Example: -0.5
     * rad from atan2 becomes -28.65 + 360 = 331.35, reported as 331.
     */
    private double getAzi(SolarCircumstance c) {
        double azi = c.azi * 180 / Math.PI;
        if (azi < 0) {
            azi += 360;
        } else if (azi >= 360) {
            azi -= 360;
        }
        return Math.floor(azi + 0.5);
    }

    /**
     * Fraction of the solar disc covered at mid, rounded to three decimals. A magnitude at or
     * below 0 gives 0 and at or above 1 gives 1. An annular mid uses the squared moon_div_sun
     * ratio; otherwise the overlap of two discs is found from l1a, l2a and distance m through the
     * angles A and C. Example rounding: 0.45678 becomes floor(456.78 + 0.5)/1000 = 0.457.
     */
    private double getCoverage(SolarCircumstance c) {
        double p;
        if (c.magnitude <= 0) {
            p = 0;
        } else if (c.magnitude >= 1) {
            p = 1;
        } else {
            if (c.localEventType == SolarEclipse.Type.ANNULAR) {
                p = c.moon_div_sun*c.moon_div_sun;
            }
            else
            {
                double R = c.l1a;
                double r = c.l2a;
                double d = c.m;
                double A = Math.acos((R*R + r*r - 2*d*d)/(R*R - r*r));
                double C = Math.acos((R*r + d*d)/d/(R + r));
                p = (c.moon_div_sun*c.moon_div_sun*(Math.PI - C - A) + C - c.moon_div_sun*Math.sin(A))/Math.PI;
            }
        }
        return Math.floor(p * 1000 + 0.5) / 1000;
    }

    /**
     * Turns contact time t into a UTC calendar on the day of date, then moves it by one day when
     * the contact and the maximum fall on opposite sides of midnight. Only the hours are compared.
     * With the maximum at 00:40 and a before contact at 23:10, 23 > 0 puts the contact on the
     * previous day. With an after contact at 00:20 and the maximum at 23:50, 0 < 23 moves it to
     * the next day. The deltaT parameter carries mid.t.
     */
    private Calendar getDateTime(Calendar date, double deltaT, double t, double[] elements, boolean before) {
        int[] mid_hms = getHMS(deltaT,elements);
        int[] hms = getHMS(t,elements);
        Calendar cal = Calendar.getInstance(UTC);
        cal.set(Calendar.YEAR, date.get(Calendar.YEAR));
        cal.set(Calendar.MONTH, date.get(Calendar.MONTH));
        cal.set(Calendar.DAY_OF_MONTH, date.get(Calendar.DAY_OF_MONTH));
        cal.set(Calendar.HOUR_OF_DAY, hms[0]);
        cal.set(Calendar.MINUTE, hms[1]);
        cal.set(Calendar.SECOND, hms[2]);
        if (before) {
            if (hms[0] > mid_hms[0]) {
                cal.add(Calendar.DAY_OF_MONTH, -1);
            }
        } else {
            if (hms[0] < mid_hms[0]) {
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        return cal;
    }

    /**
     * Converts element time x to the hour, minute and second of the day. It adds elements[1],
     * subtracts (elements[4] - 0.5)/3600 and wraps once into 0 to 24. Example: x = -3 with
     * elements[1] = 1 and elements[4] = 0.5 gives -2, which wraps to 22, so 22:00:00. Seconds are
     * truncated, not rounded.
     */
    private int[] getHMS(double x, double[] elements) {
        double t = 0 - 0.0;
        // Zeitzone
        t += x + elements[1];
        t -= (elements[4]-0.5)/3600.0;
        if (t < 0) {
            t += 24;
        }
        if (t >= 24) {
            t -= 24;
        }
        int[] hms = new int[3];
        hms[0] = (int) Math.floor(t);
        double dec_minutes = t * 60 - hms[0] * 60;
        hms[1] = (int) Math.floor(dec_minutes);
        hms[2] = (int) Math.floor((dec_minutes - hms[1])*60);
        return hms;
    }

    /**
     * Rounds magnitude half up to three decimals; for example, 0.9876 becomes floor(987.6 +
     * 0.5)/1000 = 0.988.
     */
    private double getMagnitude(SolarCircumstance c) {
        return Math.floor(c.magnitude * 1000 + 0.5) / 1000;
    }

    /**
     * Walks the element rows from the cursor returned for the start date's Julian day. For each
     * row it computes mid, the contacts and their visibility, and keeps events whose local type is
     * not NONE and matches searchedEventType, where null matches any type. The loop ends after
     * numberOfEvents results, after two results or at the end of the cursor. It relies on c1 to c4
     * and mid already existing, which getNextEvent ensures through initCircumstances.
     */
    private List<SolarEclipse> getNextEvents(double latitude, double longitude, Calendar date, int numberOfEvents, SolarEclipse.Type searchedEventType) {
        List<SolarEclipse> events = new ArrayList<>();
        latitude = latitude * Math.PI / 180; // in Radian
        // The sign is reversed because timelocdependent subtracts this value from mu to form the
        // local hour angle.
        longitude = -1 * longitude * Math.PI / 180; // in Radian, Vorzeichen umgekehrt
        try
        {
            // Umrechnung geographischer Breite φ in geozentrische:
            double u = Math.atan(Math.tan(latitude) * 0.99664719); // "Reduced latitude" u
            // 0.99664719 scales the latitude tangent to give the reduced latitude u. rhoSin0 and
            // rhoCos0 then give the observer's geocentric position terms; no height above the
            // ellipsoid enters.
            rhoSin0 = 0.99664719 * Math.sin(u);
            rhoCos0 = Math.cos(u);

            // Calendar.MONTH is 0-based, while jdate expects months 1 to 12.
            double jd = jdate(date.get(Calendar.YEAR), date.get(Calendar.MONTH)+1, date.get(Calendar.DAY_OF_MONTH));
            Cursor c = solarEclipseDB.searchElements(jd);
            if (c != null) {
                double elements[] = new double[ELEMENTS_COUNT];
                // One elements buffer is reused for every row, so all helpers see only the current
                // row.
                while (c.moveToNext() && events.size() < 2) {
                    // Clears state left by the previous row; mid is reset inside
                    // initMidCircumstance instead.
                    c1.reset();
                    c2.reset();
                    c3.reset();
                    c4.reset();
                    for (int i=0; i<ELEMENTS_COUNT;i++)
                    {
                        elements[i] = c.getDouble(i);
                    }
                    // Longitude is passed in the deltaT slot of each helper, so from here on that
                    // parameter holds the observer's longitude in radians.
                    initMidCircumstance(elements, longitude);  // Zeit der Mittelphase
                    // Observational: Beobachtetes Phänomen am Beobachtungsort.
                    midobservational(mid,latitude);
                    // A magnitude at or below 0 means the observer is outside the l1a circle at
                    // closest approach, so no contacts are computed.
                    if (mid.magnitude <= 0) {
                        mid.localEventType = SolarEclipse.Type.NONE;
                    } else {
                        getc1c4(elements, longitude);
                        // Equivalent to m >= |l2a|: the observer stays outside the l2a circle, so
                        // the eclipse is partial there.
                        if (!((mid.m < mid.l2a) || (mid.m < -mid.l2a))) {
                            // partial
                            mid.localEventType = SolarEclipse.Type.PARTIAL;
                            observational(c1,latitude);
                            observational(c4,latitude);
                            // Encodes visibility as decimal digits: hundreds for c1, tens for mid
                            // and units for c4. For example, 110 means the sun sets after mid but
                            // before c4, so c4 is moved to sunset. 100 means it sets before mid,
                            // so mid itself becomes the sunset instant and c4 copies it. Patterns
                            // not listed, such as 111, keep the computed times.
                            int rise_set = 0;
                            if (c1.visibility == SolarCircumstance.Visibility.ABOVE_HORIZON) {
                                rise_set += 100;
                            }
                            if (mid.visibility == SolarCircumstance.Visibility.ABOVE_HORIZON) {
                                rise_set += 10;
                            }
                            if (c4.visibility == SolarCircumstance.Visibility.ABOVE_HORIZON) {
                                rise_set += 1;
                            }
                            // Sundown
                            if (rise_set == 110) {
                                getsunset(elements,c4,latitude,longitude);
                                observational(c4,latitude);
                                c4.visibility = SolarCircumstance.Visibility.SUNSET;
                            } else if (rise_set == 100) {
                                getsunset(elements,mid,latitude,longitude);
                                midobservational(mid,latitude);
                                mid.visibility = SolarCircumstance.Visibility.SUNSET;
                                c4 = mid.clone();
                            }
                            // Sunrise
                            else if (rise_set == 11) {
                                getsunrise(elements,c1,latitude,longitude);
                                observational(c1,latitude);
                                c1.visibility = SolarCircumstance.Visibility.SUNRISE;
                            } else if (rise_set == 1) {
                                getsunrise(elements,mid,latitude,longitude);
                                midobservational(mid,latitude);
                                mid.visibility = SolarCircumstance.Visibility.SUNRISE;
                                c1 = mid.clone();
                            }
                            // Weder Sonnenauf- noch untergang
                            else if (rise_set == 0) {
                                // The sun is below the horizon at all three instants.
                                mid.localEventType = SolarEclipse.Type.NONE;
                            }
                        } else {  // central
                            // Reached only when m < |l2a|. The type is assigned before the
                            // observational calls below because observational reads it to decide
                            // the sign for c2 and c3.
                            getc2c3(elements,longitude);
                            if (mid.l2a < 0) {
                                mid.localEventType = SolarEclipse.Type.TOTAL;
                            } else {
                                mid.localEventType = SolarEclipse.Type.ANNULAR;
                            }
                            observational(c1,latitude);       // local contact c1
                            observational(c2,latitude);       // local contact c2
                            observational(c3,latitude);       // local contact c3
                            observational(c4,latitude);       // local contact c4
                            c2.m = 999.9;
                            c3.m = 999.9;
                            // Five-digit code, with c1 in the ten-thousands down to c4 in the
                            // units. 11100 means sunset falls between c3 and c4, so c3 becomes the
                            // sunset time and c4 copies it. 10000 means only c1 is seen, so the
                            // central phase is lost, the event is downgraded to PARTIAL and the
                            // maximum becomes sunset. The sunrise cases mirror these from the
                            // other end.
                            int rise_set = 0;
                            if (c1.visibility == SolarCircumstance.Visibility.ABOVE_HORIZON) {
                                rise_set += 10000;
                            }
                            if (c2.visibility == SolarCircumstance.Visibility.ABOVE_HORIZON) {
                                rise_set += 1000;
                            }
                            if (mid.visibility == SolarCircumstance.Visibility.ABOVE_HORIZON) {
                                rise_set += 100;
                            }
                            if (c3.visibility == SolarCircumstance.Visibility.ABOVE_HORIZON) {
                                rise_set += 10;
                            }
                            if (c4.visibility == SolarCircumstance.Visibility.ABOVE_HORIZON) {
                                rise_set += 1;
                            }
                            // Sundown
                            if (rise_set == 11110) {
                                getsunset(elements,c4,latitude,longitude);
                                observational(c4,latitude);
                                c4.visibility = SolarCircumstance.Visibility.SUNSET;
                            } else if (rise_set == 11100) {
                                getsunset(elements,c3,latitude,longitude);
                                observational(c3,latitude);
                                c3.visibility = SolarCircumstance.Visibility.SUNSET;
                                c4 = c3.clone();
                            } else if (rise_set == 11000) {
                                c3.visibility = SolarCircumstance.Visibility.BELOW_HORIZON_DISREGARD;
                                getsunset(elements,mid,latitude,longitude);
                                midobservational (mid,latitude);
                                mid.visibility = SolarCircumstance.Visibility.SUNSET;
                                c4 = mid.clone();
                            } else if (rise_set == 10000) {
                                mid.localEventType = SolarEclipse.Type.PARTIAL;
                                getsunset(elements,mid,latitude,longitude);
                                midobservational(mid,latitude);
                                mid.visibility = SolarCircumstance.Visibility.SUNSET;
                                c4 = mid.clone();
                            }
                            // Sunrise
                            else if (rise_set == 1111) {
                                getsunrise(elements,c1,latitude,longitude);
                                observational(c1,latitude);
                                c1.visibility = SolarCircumstance.Visibility.SUNRISE;
                            } else if (rise_set == 111) {
                                getsunrise(elements,c2,latitude,longitude);
                                observational(c2,latitude);
                                c2.visibility = SolarCircumstance.Visibility.SUNRISE;
                                c1 = c2.clone();
                            } else if (rise_set == 11) {
                                c2.visibility = SolarCircumstance.Visibility.BELOW_HORIZON_DISREGARD;
                                getsunrise(elements,mid,latitude,longitude);
                                midobservational(mid,latitude);
                                mid.visibility = SolarCircumstance.Visibility.SUNRISE;
                                c1 = mid.clone();
                            } else if (rise_set == 1) {
                                mid.localEventType = SolarEclipse.Type.PARTIAL;
                                getsunrise(elements,mid,latitude,longitude);
                                midobservational(mid,latitude);
                                mid.visibility = SolarCircumstance.Visibility.SUNRISE;
                                c1 = mid.clone();
                            }
                            // Weder sunrise noch sunset
                            else if (rise_set == 0) {
                                mid.localEventType = SolarEclipse.Type.NONE;
                            }
                        }

                        if (mid.localEventType != SolarEclipse.Type.NONE) {
                            if ((searchedEventType == null) || (searchedEventType == mid.localEventType)) {
                                if ((mid.localEventType == SolarEclipse.Type.ANNULAR) || (mid.localEventType == SolarEclipse.Type.TOTAL)) {
                                    // For central events the reported magnitude becomes
                                    // moon_div_sun instead of (l1a - m)/(l1a + l2a). getCoverage
                                    // then sees this value too, so a TOTAL event, whose negative
                                    // l2a pushes the ratio above 1, gets obscuration 1.
                                    mid.magnitude = mid.moon_div_sun;
                                }
                                SolarEclipse event = new SolarEclipse();
                                event.setType(mid.localEventType);
                                // The calendar for the maximum also serves as the reference day
                                // for each contact in getDateTime.
                                Calendar date_time = getTime(mid.t,elements);
                                event.setDate(date_time);
                                event.setPartialBegin(getDateTime(date_time,mid.t,c1.t,elements, true));
                                event.setPartialEnd(getDateTime(date_time,mid.t,c4.t,elements, false));
                                // Partial events have no c2 or c3 times.
                                if (mid.localEventType != SolarEclipse.Type.PARTIAL) {
                                    event.setTotalBegin(getDateTime(date_time,mid.t,c2.t,elements, true));
                                    event.setTotalEnd(getDateTime(date_time,mid.t,c3.t,elements, false));
                                }
                                event.setMaximumEclipse(date_time);
                                event.setPartialBeginAlt(getAlt(c1));
                                event.setPartialEndAlt(getAlt(c4));
                                event.setTotalBeginAlt(getAlt(c2));
                                event.setTotalEndAlt(getAlt(c3));
                                event.setMaximumEclipseAlt(getAlt(mid));
                                event.setMaximumEclipseAzi(getAzi(mid));
                                event.setMagnitude(getMagnitude(mid));
                                event.setObscuration(getCoverage(mid));
                                events.add(event);
                                // Stops early once the requested count is reached; the loop
                                // condition also caps the list at two events.
                                if (events.size() == numberOfEvents) {
                                    break;
                                }
                            }
                        }
                    }
                }
                c.close();
            }
        } catch (CloneNotSupportedException e) {
            Log.e(TAG, "Failed to clone: " + e.getMessage());
        }
        return events;
    }

    /**
     * Same hour arithmetic as getHMS, but the result is placed on the day that Helpers.JD2Calendar
     * gives for elements[0]. A wrap past 0 or 24 hours shifts that day by one. Example: 25.25
     * hours becomes 01:15:00 on the following day.
     */
    private Calendar getTime(double t, double[] elements) {
        double x;
        x = 0;
        // Zeitzone
        x += t + elements[1];
        x -= (elements[4]-0.5)/3600.0;
        int dayShift = 0;
        if (x < 0) {
            x += 24;
            dayShift = -1;
        }
        if (x >= 24) {
            x -= 24;
            dayShift = 1;
        }
        int h = (int) Math.floor(x);
        double dec_minutes = x * 60 - h * 60;
        int m = (int) Math.floor(dec_minutes);
        int s = (int) Math.floor((dec_minutes - m)*60);
        Calendar cal = Helpers.JD2Calendar(elements[0]);
        cal.set(Calendar.HOUR_OF_DAY, h);
        cal.set(Calendar.MINUTE, m);
        cal.set(Calendar.SECOND, s);
        cal.add(Calendar.DAY_OF_MONTH, dayShift);
        return cal;
    }

    /**
     * Starting estimate for first and last contact. td is the perpendicular miss distance divided
     * by l1a, so zd = l1a·sqrt(1 - td²)/n is half the chord across the l1a circle divided by the
     * speed. The two estimates are placed symmetrically around mid.t, and then each contact is
     * refined separately.
     */
    private void getc1c4(double[] elements, double deltaT) {
        double nd = Math.sqrt(mid.nSquare);
        double td = (mid.a * mid.v2 - mid.u * mid.b)/nd/mid.l1a;
        double zd = mid.l1a*Math.sqrt(1 - td*td)/nd;
        c1.t = mid.t - zd;
        c4.t = mid.t + zd;
        // Bestimmt die Zeit des Ereignisses, bei dem der Schattenkegel tangential
        //  zum Beobachtungsort steht
        c1c4iterate(elements, c1, deltaT);
        c1c4iterate(elements, c4, deltaT);
    }

    /**
     * Same estimate using the l2a radius. When l2a is negative, zd comes out negative, so c2 =
     * mid.t + zd still lands before mid and c3 after it.
     */
    private void getc2c3(double[] elements, double deltaT) {
        double nd = Math.sqrt(mid.nSquare);
        double td = (mid.a * mid.v2 - mid.u * mid.b)/nd/mid.l2a;
        double zd = mid.l2a*Math.sqrt(1 - td*td)/nd;
        if (mid.l2a < 0) {
            c2.t = mid.t + zd;
            c3.t = mid.t - zd;
        } else {
            c2.t = mid.t - zd;
            c3.t = mid.t + zd;
        }
        // bestimmt die Zeit des Ereignisses, bei dem der Kern- oder Halbschattenkegel
        // tangential zum Beobachtungsort steht
        c2c3iterate(elements, c2, deltaT);
        c2c3iterate(elements, c3, deltaT);
    }

    /**
     * Bestimmt genäherten Zeitpunkt des Aufgangs zu jd
     *
     */

    private void getsunrise(double[] elements, SolarCircumstance c, double latitude, double deltaT) {
        // Sign -1 selects the negative hour angle, which is the rising side.
        getsunriset(elements, c, latitude, deltaT,-1.0);
    }

    /**
     * Moves c.t to the time when the sun's centre is at -0.00524 rad. The target hour angle from
     * the altitude equation, signed for rise or set, minus the current c.h, divided by the
     * hour-angle rate dmu, gives the time step. Steps are folded into the open range -12 to 12, so
     * 13 becomes -11 and the nearest event is taken. At most three passes run, and fewer once a
     * step is within 1e-5.
     */
    private void getsunriset(double[] elements, SolarCircumstance c, double latitude, double deltaT, double sign) {
        double dt = 1;
        int iter = 0;
        while (((dt > 0.00001) || (dt < -0.00001)) && (++iter != 4)) {
            double delH = (Math.acos((Math.sin(-0.00524) - Math.sin(latitude) * c.sinD)/Math.cos(latitude)/c.cosD)*sign -c.h)/c.dmu;
            // Zeitpunkt, bei dem der Mittelpunkt der Sonne am Beobachtungs-
            // ort um 0.00524 rad (ca. 0.3 Grad) unter dem Horizont steht
            while (delH >= 12) {
                delH -= 24;
            }
            while (delH <= -12) {
                delH += 24;
            }
            dt = delH;
            c.t += delH;
            timelocdependent(elements, c, deltaT);
        }
    }

    /**
     *  Bestimmt genäherten Zeitpunkt des Untergangs zu jd
     */
    private void getsunset(double[] elements,  SolarCircumstance c, double latitude, double deltaT) {
        getsunriset(elements, c, latitude, deltaT,1.0);
    }

    /**
     * Builds new objects for all five circumstances, replacing any clones assigned during an
     * earlier search. Both init and every getNextEvent call it.
     */
    private void initCircumstances() {
        c1 = new SolarCircumstance(SolarCircumstance.EventType.C1);
        c2 = new SolarCircumstance(SolarCircumstance.EventType.C2);
        c3 = new SolarCircumstance(SolarCircumstance.EventType.C3);
        c4 = new SolarCircumstance(SolarCircumstance.EventType.C4);
        mid = new SolarCircumstance(SolarCircumstance.EventType.MID);
    }

    /**
     * Finds the time of least distance between the axis and the observer, starting from t = 0.
     * With u, v as the relative position and a, b as their rates, d(u² + v²)/dt = 2(ua + vb), so
     * the linear step (ua + vb)/n² moves t to the minimum. It repeats until the step is within
     * 1e-6 or after 50 passes.
     */
    private void initMidCircumstance(double[] elements, double deltaT) {
        mid.reset();
        mid.t = 0;
        mid = timelocdependent(elements, mid, deltaT);
        double dt = 1.0;
        int iter=0;
        while (((dt > 0.000001) || (dt < -0.000001)) && (iter < 50)) {
            dt = (mid.u * mid.a + mid.v2 * mid.b)/mid.nSquare;
            mid.t -= dt;
            iter++;
            mid = timelocdependent(elements, mid, deltaT);
        }
    }

    /**
     * Integer Julian day number computed with a year that starts in March, so leap days fall at
     * the year's end. Example for 2000-01-01: month 1 becomes month 10 of 1999, with century 19
     * and year 99, giving 1 + 693960 + 36159 + 306 + 1721119 = 2451545. Integer division truncates
     * each term.
     */
    private int jdate(int y, int m, int d) {
        // Julianisches Datum
        int y_correct;
        int m_correct;
        if (m > 2) {
            m_correct = m - 3;
            y_correct = y;
        } else {
            m_correct = 9 + m;
            y_correct = y - 1;
        }
        int century = y_correct / 100;
        y_correct = y_correct - 100 * century;
        return d + 146097 * century/4 + 1461 * y_correct/4 + (m_correct * 153 + 2)/5 + 1721119;
    }


    /**
     *  Mittelphase: Beobachtungsgrößen sowie Abstand m, Größe und Verhältnis Mond/Sonne
     */
    private void midobservational(SolarCircumstance c, double latitude)
    {
        // Adds to observational: m is the distance from the axis, magnitude is the depth into the
        // l1a circle scaled by l1a + l2a, and moon_div_sun is formed from the two radii. Example:
        // l1a = 0.55, l2a = 0.01 and m = 0.2 give magnitude 0.35/0.56 = 0.625 and a ratio of
        // 0.54/0.56 ≈ 0.964.
        observational(c, latitude);
        c.m = Math.sqrt(c.u*c.u + c.v2*c.v2);
        c.magnitude = (c.l1a - c.m)/(c.l1a + c.l2a);
        c.moon_div_sun = (c.l1a - c.l2a)/(c.l1a + c.l2a) ;
    }

    /**
     * Computes the position angle p, sun altitude alt, the angle q from the hour angle (mirrored
     * when eta < 0), v = p - q, the azimuth and the visibility at c's current time. The sign flip
     * of p for c2 and c3 applies only when mid is already TOTAL.
     */
    private void observational(SolarCircumstance c, double latitude)
    {
        double defacto_sign;
        if ((c.type != SolarCircumstance.EventType.MID) && (mid.localEventType == SolarEclipse.Type.TOTAL)
                && ((c.type == SolarCircumstance.EventType.C2) || (c.type == SolarCircumstance.EventType.C3))) {
            defacto_sign = -1;
        } else {
            defacto_sign = 1;
        }
        c.p = Math.atan2(defacto_sign * c.u, defacto_sign * c.v2); // Positionswinkel
        double sinPhi = Math.sin(latitude);
        double cosPhi = Math.cos(latitude);
        c.alt = Math.asin(c.sinD*sinPhi + c.cosD*cosPhi*c.cosH);    // Hoehe des Mittelpunktes der Sonne am Beob.-ort
        c.q = Math.asin((c.sinH*cosPhi)/Math.cos(c.alt));
        if (c.eta < 0) {
            c.q = Math.PI - c.q;
        }
        c.v = c.p - c.q;
        c.azi = Math.atan2(-c.sinH*c.cosD,c.sinD*cosPhi - c.cosH*sinPhi*c.cosD);
        // The same -0.00524 rad limit is the target altitude in getsunriset and the clamp range in
        // getAlt.
        if (c.alt > -0.00524) { // = -0,3°
            c.visibility = SolarCircumstance.Visibility.ABOVE_HORIZON;
        } else {
            c.visibility = SolarCircumstance.Visibility.BELOW_HORIZON;
        }
    }

    /**
     * Evaluates the row's polynomials at circumstance.t in Horner form. x (elements 6 to 9) and y
     * (10 to 13) are cubics; d (14 to 16) and mu (17 to 19) are quadratics in degrees, converted
     * to radians. Their first derivatives are computed too. Example: with elements 6 to 9 set to
     * 0.1, 0.5, 0 and 0 and t = 2, x = 1.1 and dx = 0.5.
     */
    private void timedependent(double[] elements, SolarCircumstance circumstance)
    {
        double t = circumstance.t;

        circumstance.x = ((elements[9] * t + elements[8]) * t + elements[7]) * t + elements[6] ;
        circumstance.dx = (3 * elements[9] * t + 2 * elements[8]) * t + elements[7];

        circumstance.y = ((elements[13] * t + elements[12] )* t + elements[11]) * t + elements[10] ;
        circumstance.dy = (3 * elements[13] * t + 2 * elements[12]) * t + elements[11];

        circumstance.d = ((elements[16] * t + elements[15]) * t + elements[14]) * Math.PI / 180 ;
        circumstance.sinD = Math.sin(circumstance.d);
        circumstance.cosD = Math.cos(circumstance.d);
        circumstance.dd = (2 * elements[16] * t + elements[15]) * Math.PI / 180 ;

        double mu = ((elements[19] * t + elements[18]) * t + elements[17]);
        // mu is reduced by 360 at most once, before conversion to radians.
        if (mu >=  360) {
            mu -= 360;
        }
        circumstance.mu = mu * Math.PI / 180;
        circumstance.dmu = (2 * elements[19] * t + elements[18]) * Math.PI / 180;

        // l1 is filled only for C1, MID and C4, and l2 only for C2, MID and C3; mid needs both to
        // compute its magnitude.
        if  ((circumstance.type == SolarCircumstance.EventType.C1) || (circumstance.type == SolarCircumstance.EventType.MID)
            || (circumstance.type == SolarCircumstance.EventType.C4)) {
            circumstance.l1 = ((elements[22] * t + elements[21]) * t + elements[20]) ;
            circumstance.dl1 = (2 * elements[22] * t + elements[21])  ;
        }
        if  ((circumstance.type == SolarCircumstance.EventType.C2) || (circumstance.type == SolarCircumstance.EventType.MID)
         || (circumstance.type == SolarCircumstance.EventType.C3)) {
            circumstance.l2 = ((elements[25] * t + elements[24]) * t + elements[23]) ;
            circumstance.dl2 = (2 * elements[25] * t + elements[24]) ;
        }
    }

    /**
     * Adds the observer's position to the time terms. The hour angle h comes from mu, the
     * longitude in deltaT and elements[5] divided by 13713.44. The observer coordinates xi, eta
     * and zeta come from rhoSin0 and rhoCos0, with rates dxi and deta. It then forms the relative
     * position u, v2, the velocity a, b, the radii l1a and l2a reduced by elements[26] or [27]
     * times zeta, and nSquare = a² + b². Returns c itself so callers can reassign it.
     */
    private SolarCircumstance timelocdependent(double[] elements, SolarCircumstance c, double deltaT)
    {
        timedependent(elements, c);
        c.h = c.mu - deltaT - elements[5]/13713.44;
        c.sinH = Math.sin(c.h);
        c.cosH = Math.cos(c.h);
        c.xi = rhoCos0 * c.sinH;
        c.eta = rhoSin0 * c.cosD - rhoCos0 * c.cosH * c.sinD;
        c.zeta = rhoSin0 * c.sinD + rhoCos0 * c.cosH * c.cosD;
        c.dxi = rhoCos0 * c.dmu * c.cosH;
        c.deta = c.dmu * c.xi * c.sinD - c.dd * c.zeta;
        c.u = c.x - c.xi;
        c.v2 = c.y - c.eta;
        c.a = c.dx - c.dxi;
        c.b = c.dy - c.deta;
        if  ((c.type == SolarCircumstance.EventType.C1) || (c.type == SolarCircumstance.EventType.MID)
                || (c.type == SolarCircumstance.EventType.C4)) {
            c.l1a = c.l1 - elements[26]*c.zeta;
        }
        if  ((c.type == SolarCircumstance.EventType.C2) || (c.type == SolarCircumstance.EventType.MID)
                || (c.type == SolarCircumstance.EventType.C3)) {
            c.l2a = c.l2 - elements[27]*c.zeta;
        }
        c.nSquare = c.a*c.a + c.b*c.b;
        return c;
    }

    /**
     *  Liefert das nächste Finsternis-Ereignis zu einem bestimmten Datum.
     *  @param latitude Breitengrad
     *  @param longitude Längengrad
     *  @param date Das Datum (und dadurch abgeleitet die Zeit) der Berechnung
     *  @param type Gesuchter Finsternistyp oder null für jeden Typ
     *  @return Finsternis-Ereignis
     *  @see SolarEclipse
     *
     */
    public SolarEclipse getNextEvent(double latitude, double longitude, Calendar date, SolarEclipse.Type type) {
        // Returns null when init has not succeeded or no matching event is found; otherwise
        // returns the first match from the rows searchElements yields for date. Each call rebuilds
        // the circumstance objects first.
        SolarEclipse result = null;
        if (initialized) {
            initCircumstances();
            List<SolarEclipse> events = getNextEvents(latitude, longitude, date, 1, type);
            if (events.size() > 0) {
                result = events.get(0);
            }
        }
        return result;
    }


    public void init() {
        // Loads the database through init(false) and records whether that worked; getNextEvent
        // checks this flag.
        initialized = solarEclipseDB.init(false);
        initCircumstances();
    }
}
