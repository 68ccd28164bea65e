/*
 * Computes the instants of the March and September equinoxes and the June and December solstices
 * of a year as Julian Ephemeris Days. Each public method passes its own five mean-instant
 * coefficients to calcSeason. calcSeason evaluates a polynomial in thousands of years from 2000
 * and then adds a periodic correction. Results are in dynamical time, not UT, and the methods keep
 * no state.
 */
package com.welbelia.lunasolcallibrary;

// Equinoxes and solstices as Julian Ephemeris Days (TD), after J. Meeus,
// Astronomical Algorithms, chapter 27 (tables 27.B and 27.C, years 1000 to 3000)
public class CelestialSeasons {
    // table 27.C: A, B (degrees), C (degrees per Julian century)
    private static final double[][] PERIODIC_TERMS = {
            {485, 324.96, 1934.136},
            {203, 337.23, 32964.467},
            {199, 342.08, 20.186},
            {182, 27.85, 445267.112},
            {156, 73.14, 45036.886},
            {136, 171.52, 22518.443},
            {77, 222.54, 65928.934},
            {74, 296.72, 3034.906},
            {70, 243.58, 9037.513},
            {58, 119.81, 33718.147},
            {52, 297.17, 150.678},
            {50, 21.02, 2281.226},
            {45, 247.54, 29929.562},
            {44, 325.15, 31555.956},
            {29, 60.93, 4443.417},
            {18, 155.12, 67555.328},
            {17, 288.79, 4562.452},
            {16, 198.04, 62894.029},
            {14, 199.76, 31436.921},
            {12, 95.39, 14577.848},
            {12, 287.11, 31931.756},
            {12, 320.81, 34777.259},
            {9, 227.73, 1222.114},
            {8, 15.45, 16859.074}};

    /**
     * Coefficients of y^0 to y^4 for the mean March equinox.
     */
    public static double calcMarchEquinox(int year) {
        return calcSeason(year, new double[]{2451623.80984, 365242.37404, 0.05169, -0.00411, -0.00057});
    }

    public static double calcJuneSolstice(int year) {
        return calcSeason(year, new double[]{2451716.56767, 365241.62603, 0.00325, 0.00888, -0.00030});
    }

    public static double calcSeptemberEquinox(int year) {
        return calcSeason(year, new double[]{2451810.21715, 365242.01767, -0.11575, 0.00337, 0.00078});
    }

    public static double calcDecemberSolstice(int year) {
        return calcSeason(year, new double[]{2451900.05952, 365242.74049, -0.06223, -0.00823, 0.00032});
    }

    /**
     * meanTerms must hold the coefficients in ascending powers of y.
     */
    private static double calcSeason(int year, double[] meanTerms) {
        // mean instant (table 27.B)
        double y = (year - 2000) / 1000.0;
        // Horner's rule from the highest power down: jde0 = m0 + m1*y + m2*y² + m3*y³ + m4*y⁴; for
        // year 2000, y = 0 and jde0 is just m0, 2451623.80984 for March.
        double jde0 = 0;
        for (int i = meanTerms.length - 1; i >= 0; i--) {
            jde0 = jde0 * y + meanTerms[i];
        }

        // Julian centuries of the mean instant from 2451545.0; for March 2000 that is 78.80984 /
        // 36525, about 0.00216.
        double t = (jde0 - 2451545.0) / 36525.0;
        double w = Math.toRadians(35999.373 * t - 2.47);
        // Scale factor near 1 (about 0.966 to 1.035) that divides the periodic correction below.
        double dLambda = 1 + 0.0334 * Math.cos(w) + 0.0007 * Math.cos(2 * w);

        double s = 0;
        // Each row adds A * cos(B + C*T) with B and C in degrees.
        for (double[] term : PERIODIC_TERMS) {
            s += term[0] * Math.cos(Math.toRadians(term[1] + term[2] * t));
        }
        // The weighted sum is scaled by 0.00001 to days.
        return jde0 + 0.00001 * s / dLambda;
    }
};
