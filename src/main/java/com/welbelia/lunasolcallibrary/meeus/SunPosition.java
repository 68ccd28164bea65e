/*
 * Computes the sun's geocentric ecliptic longitude, latitude and distance for one instant by
 * summing fixed tables of periodic cosine terms. A caller first passes a Julian day to init, which
 * stores tau and its powers two to five in fields. Each getter then reads those shared fields, so
 * the getters can be called in any order and repeated without recomputing tau. Every getter builds
 * several series of terms of the form amplitude times cos(frequency times tau plus phase), weights
 * series n by tau to the n, and scales the total by 1e-8.
 */
package com.welbelia.lunasolcallibrary.meeus;

// Geocentric position of the sun from periodic series terms,
// evaluated in Julian millennia (tau) since J2000.0

public class SunPosition {
    /**
     * Set only by init; tau2 to tau5 hold successive powers of tau so each getter multiplies by
     * them instead of recomputing. Java initialises them to 0.0, so a getter called before init
     * evaluates at J2000.0 itself.
     */
    private double tau, tau2, tau3, tau4, tau5;

    // return Distance from Earth in km
    public double getDistance () {
        // Each term is amplitude * cos(frequency * tau + phase), with amplitudes in units of 1e-8
        // AU. The first term has zero frequency and phase, so it is the constant 100013989. At tau
        // = 0 the next term adds about -1668200, so the series comes to roughly 98.3 million,
        // about 0.983 AU, before the smaller terms.
        double sum0 = 100013989.0 * Math.cos(0.0                        + 0.0);
        sum0 += 1670700.0 * Math.cos(6283.07585 * tau + 3.0984635);
        sum0 += 13956.0 * Math.cos(12566.1517 * tau   + 3.05525);
        sum0 += 3084.0 * Math.cos(77713.7715 * tau    + 5.1985);
        sum0 += 1628.0 * Math.cos(5753.3849 * tau     + 1.1739);
        sum0 += 1576.0 * Math.cos(7860.4194 * tau     + 2.8469);
        sum0 += 925.0 * Math.cos(11506.77 * tau       + 5.453);
        sum0 += 542.0 * Math.cos(3930.21 * tau        + 4.564);
        sum0 += 472.0 * Math.cos(5884.927 * tau       + 3.661);
        sum0 += 346.0 * Math.cos(5507.553 * tau       + 0.964);
        sum0 += 329.0 * Math.cos(5223.694 * tau       + 5.900);
        sum0 += 307.0 * Math.cos(5573.143 * tau       + 0.299);
        sum0 += 243.0 * Math.cos(11790.629 * tau      + 4.273);
        sum0 += 212.0 * Math.cos(1577.344 * tau       + 5.847);
        sum0 += 186.0 * Math.cos(10977.079 * tau      + 5.022);
        sum0 += 175.0 * Math.cos(18849.228 * tau      + 3.012);
        sum0 += 110.0 * Math.cos(5486.778 * tau       + 5.055);
        sum0 += 98.0 * Math.cos(6069.78 * tau         + 0.89);
        sum0 += 86.0 * Math.cos(15720.84 * tau        + 5.69);
        sum0 += 86.0 * Math.cos(161000.69 * tau       + 1.27);
        sum0 += 65.0 * Math.cos(17260.15 * tau        + 0.27);
        sum0 += 63.0 * Math.cos(529.69 * tau          + 0.92);
        sum0 += 57.0 * Math.cos(83996.85 * tau        + 2.01);
        sum0 += 56.0 * Math.cos(71430.7 * tau         + 5.24);
        sum0 += 49.0 * Math.cos(2544.31 * tau         + 3.25);
        sum0 += 47.0 * Math.cos(775.52 * tau          + 2.58);
        sum0 += 45.0 * Math.cos(9437.76 * tau         + 5.54);
        sum0 += 43.0 * Math.cos(6275.96 * tau         + 6.01);
        sum0 += 39.0 * Math.cos(4694.0 * tau          + 5.36);
        sum0 += 38.0 * Math.cos(8827.39 * tau         + 2.39);
        sum0 += 37.0 * Math.cos(19651.05 * tau        + 0.83);
        sum0 += 37.0 * Math.cos(12139.55 * tau        + 4.90);
        sum0 += 36.0 * Math.cos(12036.46 * tau        + 1.67);
        sum0 += 35.0 * Math.cos(2942.46 * tau         + 1.84);
        sum0 += 33.0 * Math.cos(7084.9 * tau          + 0.24);
        sum0 += 32.0 * Math.cos(5088.63 * tau         + 0.18);
        sum0 += 32.0 * Math.cos(398.15 * tau          + 1.78);
        sum0 += 28.0 * Math.cos(6286.6 * tau          + 1.21);
        sum0 += 28.0 * Math.cos(6279.55 * tau         + 1.90);
        sum0 += 26.0 * Math.cos(10447.39 * tau        + 4.59);

        // sum1 to sum4 are later multiplied by tau to the first through fourth power, so near
        // J2000.0, where tau is small, they matter far less than sum0.
        double sum1 = 103019.0 * Math.cos(6283.07585 * tau + 1.10749);
        sum1 += 1721.0 * Math.cos(12566.1517 * tau    + 1.0644);
        // This term has no tau in its argument, so it adds a constant of about -702 to sum1, which
        // is then scaled by tau below.
        sum1 += 702.0 * Math.cos(3.142);
        sum1 += 32.0 * Math.cos(18849.23 * tau        + 1.02);
        sum1 += 31.0 * Math.cos(5507.55 * tau         + 2.84);
        sum1 += 25.0 * Math.cos(5223.69 * tau         + 1.32);
        sum1 += 18.0 * Math.cos(1577.34 * tau         + 1.42);
        sum1 += 10.0 * Math.cos(10977.08 * tau        + 5.91);
        sum1 += 9.0 * Math.cos(6275.96 * tau          + 1.42);
        sum1 += 9.0 * Math.cos(5486.78 * tau          + 0.27);

        // sum2 is weighted by tau2, so even its largest term of 4359 contributes almost nothing
        // for dates within a few centuries of J2000.0.
        double sum2 = 4359.0 * Math.cos(6283.0758 * tau + 5.7846);
        sum2 += 124.0 * Math.cos(12566.152 * tau      + 5.579);
        // As in sum1, this is a constant of about -12 that ends up scaled by tau2.
        sum2 += 12.0 * Math.cos(3.14);
        sum2 += 9.0 * Math.cos(77713.77 * tau         + 3.63);
        sum2 += 6.0 * Math.cos(5573.14 * tau          + 1.87);
        sum2 += 3.0 * Math.cos(18849.23 * tau         + 5.47);

        double sum3 = 145.0 * Math.cos(6283.076 * tau + 4.273);
        sum3 += 7.0 * Math.cos(12566.15 * tau         + 3.92);
        // Only one term is used at this order, and it is weighted by tau4.
        double sum4 = 4.0 * Math.cos(6283.08 * tau    + 2.56);


        // Combines the series as a polynomial in tau, using the powers cached by init, and divides
        // by 1e8 to get astronomical units.
        double sum = (sum0 + sum1 * tau + sum2 * tau2 + sum3 * tau3 + sum4 * tau4)/100000000.0;
        // Converts AU to km with 149597870.691 km per AU. The tau = 0 estimate of about 0.983 AU
        // gives roughly 147 million km.
        double distance = sum * 149597870.691;

        return distance;
    }

    // return latitude in radians
    public double getLatitude() {
        // sum b0, b1
        double sum0 = 280.0 * Math.cos(84334.662 * tau + 3.199);
        // sum0 starts above with the largest latitude term. Amplitudes are again in 1e-8 rad, so
        // sum0 never exceeds 538e-8 rad in magnitude (280 + 102 + 80 + 44 + 32).
        sum0 += 102.0 * Math.cos(5507.553 * tau + 5.422);
        sum0 += 80.0 * Math.cos(5223.69 * tau + 3.88);
        sum0 += 44.0 * Math.cos(2352.87 * tau + 3.70);
        sum0 += 32.0 * Math.cos(1577.34 * tau + 4.0);


        // sum1 is weighted by tau in the combination below, so it matters only far from J2000.0.
        double sum1 = 9.0 * Math.cos(5507.55 * tau + 3.9);
        sum1 += 6.0 * Math.cos(5223.69 * tau + 1.73);

        // Only two orders are used here: sum0 plus sum1 weighted by tau, scaled to radians.
        double sum = (sum0+sum1*tau)/100000000.0;

        // The series gives Earth's heliocentric latitude. Seen from Earth the sun lies on the
        // opposite side, so the sign is flipped.
        double latitude = -sum;
        return latitude;
    }

    // return longitude in radians
    public double getLongitude () {
        // sum l0 .. l5
        double sum0 = 175347046.0 * Math.cos(0.0 + 0.0);
        // sum0 starts above with the constant 175347046. At tau = 0, cos(4.6692568) is about
        // -0.043, so this term gives about -144000. Together with the smaller terms, the series
        // comes to roughly 175.2 million, about 1.752 rad.
        sum0 += 3341656.0 * Math.cos(6283.07585 * tau  + 4.6692568);
        sum0 += 34894.0 * Math.cos(12566.1517 * tau    + 4.6261);
        sum0 += 3497.0 * Math.cos(5753.3849 * tau      + 2.7441);
        sum0 += 3418.0 * Math.cos(3.5231 * tau         + 2.8289);
        sum0 += 3136.0 * Math.cos(77713.7715 * tau     + 3.6277);
        sum0 += 2676.0 * Math.cos(7860.4194 * tau      + 4.4181);
        sum0 += 2343.0 * Math.cos(3930.2097 * tau      + 6.1352);
        sum0 += 1324.0 * Math.cos(11506.7698 * tau     + 0.7425);
        sum0 += 1273.0 * Math.cos(529.691 * tau        + 2.0371);
        sum0 += 1199.0 * Math.cos(1577.3435 * tau      + 1.1096);
        sum0 += 990.0 * Math.cos(5884.927 * tau        + 5.233);
        sum0 += 902.0 * Math.cos(26.298 * tau          + 2.045);
        sum0 += 857.0 * Math.cos(398.149 * tau         + 3.508);
        sum0 += 780.0 * Math.cos(5223.694 * tau        + 1.179);
        sum0 += 753.0 * Math.cos(5507.553 * tau        + 2.533);
        sum0 += 505.0 * Math.cos(18849.228 * tau       + 4.583);
        sum0 += 492.0 * Math.cos(775.523 * tau         + 4.205);
        sum0 += 357.0 * Math.cos(0.067 * tau           + 2.920);
        sum0 += 317.0 * Math.cos(11790.629 * tau       + 5.849);
        sum0 += 284.0 * Math.cos(796.298 * tau         + 1.899);
        sum0 += 271.0 * Math.cos(10977.079 * tau       + 0.315);
        sum0 += 243.0 * Math.cos(5486.778 * tau        + 0.345);
        sum0 += 206.0 * Math.cos(2544.314 * tau        + 4.806);
        sum0 += 205.0 * Math.cos(5573.143 * tau        + 1.869);
        sum0 += 202.0 * Math.cos(6069.777 * tau        + 2.458);
        sum0 += 156.0 * Math.cos(213.299 * tau         + 0.833);
        sum0 += 132.0 * Math.cos(2942.463 * tau        + 3.411);
        sum0 += 126.0 * Math.cos(20.775 * tau          + 1.083);
        sum0 += 115.0 * Math.cos(0.98 * tau            + 0.645);
        sum0 += 103.0 * Math.cos(4694.003 * tau        + 0.636);
        sum0 += 102.0 * Math.cos(15720.839 * tau       + 0.976);
        sum0 += 102.0 * Math.cos(7.114 * tau           + 4.267);
        sum0 += 99.0 * Math.cos(2146.17 * tau          + 6.21);
        sum0 += 98.0 * Math.cos(155.42 * tau           + 0.68);
        sum0 += 86.0 * Math.cos(161000.69 * tau        + 5.98);
        sum0 += 85.0 * Math.cos(6275.96 * tau          + 1.30);
        sum0 += 85.0 * Math.cos(71430.7 * tau          + 3.67);
        sum0 += 80.0 * Math.cos(17260.15 * tau         + 1.81);
        sum0 += 79.0 * Math.cos(12036.46 * tau         + 3.04);
        sum0 += 75.0 * Math.cos(5088.63 * tau          + 1.76);
        sum0 += 74.0 * Math.cos(3154.69 * tau          + 3.50);
        sum0 += 74.0 * Math.cos(801.82 * tau           + 4.68);
        sum0 += 70.0 * Math.cos(9437.76 * tau          + 0.83);
        sum0 += 62.0 * Math.cos(8827.39 * tau          + 3.98);
        sum0 += 61.0 * Math.cos(7084.9 * tau           + 1.82);
        sum0 += 57.0 * Math.cos(6286.6 * tau           + 2.78);
        sum0 += 56.0 * Math.cos(14143.5 * tau          + 4.39);
        sum0 += 56.0 * Math.cos(6279.55 * tau          + 3.47);
        sum0 += 52.0 * Math.cos(12139.55 * tau         + 0.19);
        sum0 += 52.0 * Math.cos(1748.02 * tau          + 1.33);
        sum0 += 51.0 * Math.cos(5856.48 * tau          + 0.28);
        sum0 += 49.0 * Math.cos(1194.45 * tau          + 0.49);
        sum0 += 41.0 * Math.cos(8429.24 * tau          + 5.37);
        sum0 += 41.0 * Math.cos(19651.05 * tau         + 2.40);
        sum0 += 39.0 * Math.cos(10447.39 * tau         + 6.17);
        sum0 += 37.0 * Math.cos(10213.29 * tau         + 6.04);
        sum0 += 37.0 * Math.cos(1059.38 * tau          + 2.57);
        sum0 += 36.0 * Math.cos(2352.87 * tau          + 1.71);
        sum0 += 36.0 * Math.cos(6812.77 * tau          + 1.78);
        sum0 += 33.0 * Math.cos(17789.85 * tau         + 0.59);
        sum0 += 30.0 * Math.cos(83996.85 * tau         + 0.44);
        sum0 += 30.0 * Math.cos(1349.87 * tau          + 2.74);
        sum0 += 25.0 * Math.cos(4690.48 * tau          + 3.16);

        // The constant leading term, once multiplied by tau, supplies the steady growth of
        // longitude. 628331966747e-8 is about 6283.3 rad per millennium, roughly one full turn per
        // year.
        double sum1 = 628331966747.0 * Math.cos(0.0 + 0.0);
        sum1 += 206059.0 * Math.cos(6283.07585 * tau + 2.678235);
        sum1 += 4303.0 * Math.cos(12566.1517 * tau   + 2.6351);
        sum1 += 425.0 * Math.cos(3.523 * tau         + 1.590);
        sum1 += 119.0 * Math.cos(26.298 * tau        + 5.796);
        sum1 += 109.0 * Math.cos(1577.344 * tau      + 2.966);
        sum1 += 93.0 * Math.cos(18849.23 * tau       + 2.59);
        sum1 += 72.0 * Math.cos(529.69 * tau         + 1.14);
        sum1 += 68.0 * Math.cos(398.15 * tau         + 1.87);
        sum1 += 67.0 * Math.cos(5507.55 * tau        + 4.41);
        sum1 += 59.0 * Math.cos(5223.69 * tau        + 2.89);
        sum1 += 56.0 * Math.cos(155.42 * tau         + 2.17);
        sum1 += 45.0 * Math.cos(796.3 * tau          + 0.4);
        sum1 += 36.0 * Math.cos(775.52 * tau         + 0.47);
        sum1 += 29.0 * Math.cos(7.11 * tau           + 2.65);
        sum1 += 21.0 * Math.cos(0.98 * tau           + 5.34);
        sum1 += 19.0 * Math.cos(5486.78 * tau        + 1.85);
        sum1 += 19.0 * Math.cos(213.3 * tau          + 4.97);
        sum1 += 17.0 * Math.cos(6275.96 * tau        + 2.99);
        sum1 += 16.0 * Math.cos(2544.31 * tau        + 0.03);
        sum1 += 16.0 * Math.cos(2146.17 * tau        + 1.43);
        sum1 += 15.0 * Math.cos(10977.08 * tau       + 1.21);
        sum1 += 12.0 * Math.cos(1748.02 * tau        + 2.83);
        sum1 += 12.0 * Math.cos(5088.63 * tau        + 3.26);
        sum1 += 12.0 * Math.cos(1194.45 * tau        + 5.27);
        sum1 += 12.0 * Math.cos(4694.0 * tau         + 2.08);
        sum1 += 11.0 * Math.cos(553.57 * tau         + 0.77);
        sum1 += 10.0 * Math.cos(6286.6 * tau         + 1.30);
        sum1 += 10.0 * Math.cos(1349.87 * tau        + 4.24);
        sum1 += 9.0 * Math.cos(242.73 * tau          + 2.70);
        sum1 += 9.0 * Math.cos(951.72 * tau          + 5.64);
        sum1 += 8.0 * Math.cos(2352.87 * tau         + 5.30);
        sum1 += 6.0 * Math.cos(9437.76 * tau         + 2.65);
        sum1 += 6.0 * Math.cos(4690.48 * tau         + 4.67);

        double sum2 = 52919.0 * Math.cos(0.0 + 0.0);
        sum2 += 8720.0 * Math.cos(6283.0758 * tau    + 1.0721);
        sum2 += 309.0 * Math.cos(12566.152 * tau     + 0.867);
        sum2 += 27.0 * Math.cos(3.52 * tau           + 0.05);
        sum2 += 16.0 * Math.cos(26.3 * tau           + 5.19);
        sum2 += 16.0 * Math.cos(155.42 * tau         + 3.68);
        sum2 += 10.0 * Math.cos(18849.23 * tau       + 0.76);
        sum2 += 9.0 * Math.cos(77713.77 * tau        + 2.06);
        sum2 += 7.0 * Math.cos(775.52 * tau          + 0.83);
        sum2 += 5.0 * Math.cos(1577.34 * tau         + 4.66);
        sum2 += 4.0 * Math.cos(7.11 * tau            + 1.03);
        sum2 += 4.0 * Math.cos(5573.14 * tau         + 3.44);
        sum2 += 3.0 * Math.cos(796.3 * tau           + 5.14);
        sum2 += 3.0 * Math.cos(5507.55 * tau         + 6.05);
        sum2 += 3.0 * Math.cos(242.73 * tau          + 1.19);
        sum2 += 3.0 * Math.cos(529.69 * tau          + 6.12);
        sum2 += 3.0 * Math.cos(398.15 * tau          + 0.31);
        sum2 += 3.0 * Math.cos(553.57 * tau          + 2.28);
        sum2 += 2.0 * Math.cos(5223.69 * tau         + 4.38);
        sum2 += 2.0 * Math.cos(0.98 * tau            + 3.75);

        // sum3 also has a zero-frequency term (35 * cos(0)), placed second rather than first.
        double sum3 = 289.0 * Math.cos(6283.076 * tau + 5.844);
        sum3 += 35.0 * Math.cos(0.0 + 0.0);
        sum3 += 17.0 * Math.cos(12566.15 * tau       + 5.49);
        sum3 += 3.0 * Math.cos(155.42 * tau          + 5.2);
        // Terms written without an amplitude factor have amplitude 1.
        sum3 += Math.cos(3.52 * tau                  + 4.72);
        sum3 += Math.cos(18849.23 * tau              + 5.3);
        sum3 += Math.cos(242.73 * tau                + 5.97);

        // cos(3.142) is close to -1, so this is a constant near -114 that is scaled by tau4.
        double sum4 = 114.0 * Math.cos(3.142);
        sum4 += 8.0 * Math.cos(6283.08 * tau    + 4.13);
        sum4 += Math.cos(12566.15 * tau         + 3.84);

        // sum5 is a single constant near -1, scaled by tau5.
        double sum5 = Math.cos(3.14);

        // Series n is weighted by tau to the n for n = 0 to 5, and the total is scaled to radians.
        double sum = (sum0 + sum1 * tau + sum2 * tau2 + sum3 * tau3 + sum4 * tau4 + sum5 * tau5)/100000000.0;
        // The result is not reduced modulo 2 pi. At tau = 0 it is about 1.75 + 3.14 = 4.89 rad,
        // but at tau = 0.01 the sum1 term alone adds about 62.8 rad, so callers must normalise the
        // angle themselves.
        double longitude = sum + Math.PI; // add Pi for geocentric coordinates

        return longitude;
    }


    /**
     * Call this before any getter for a new instant; day is a Julian day. Example: day 2455197.5
     * gives tau = (2455197.5 - 2451545.0) / 365250 = 3652.5 / 365250 = 0.01, with tau2 = 1e-4 and
     * so on. A day before J2000.0 gives a negative tau.
     */
    public void init(double day) {
        tau = (day - 2451545.0) / 365250.0; // Julian millennia since J2000.0
        // Each power is built from the previous one by a single multiplication. All five fields
        // must be updated together, because the getters read them as a set.
        tau2 = tau * tau;
        tau3 = tau2 * tau;
        tau4 = tau3 * tau;
        tau5 = tau4 * tau;
    }
}
