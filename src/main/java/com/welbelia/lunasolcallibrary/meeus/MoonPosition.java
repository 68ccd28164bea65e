/*
 * Computes the Moon's position for a Julian day by summing trigonometric series. init turns the
 * date into Julian centuries from JD 2451545.0 and evaluates the angular arguments as polynomials
 * in degrees. It converts them to radians and stores them, with their doubled and quadrupled forms
 * and the eccentricity factors, in instance fields. getLongitude, getLatitude and getDistance only
 * read that shared state, so init must run first, and each getter reflects the most recent init
 * call. Angles come back in radians and the distance in kilometres.
 */
package com.welbelia.lunasolcallibrary.meeus;

/**
 * Reusing one instance for another date needs only another init call, because init overwrites
 * every field.
 */
public class MoonPosition {
    // planetary arguments
    private double L_prime;
    private double D;
    private double M;
    private double M_prime;
    private double F;

    // additional arguments
    private double A1;
    private double A2;
    private double A3;

    // multiplied arguments
    private double D_2;
    private double D_4;
    private double M_2;
    private double M_prime_2;
    private double F_2;

    // eccentric earth orbit factors
    private double E;
    private double E2;

    /**
     * jd has no range check, so any finite value yields arguments; the T squared and higher terms
     * matter more the further the date lies from T = 0.
     */
    public void init(double jd) {
        // T counts Julian centuries of 36525 days from JD 2451545.0; for jd = 2451545.0 + 36525, T
        // = 1.
        double T = (jd - 2451545.0) / 36525;

        // determine eccentric earth orbit factors
        E = 1 - 0.002516 * T - 0.0000074 * T * T;
        E2 = E * E;

        // determine planetary arguments
        // and convert to radians
        L_prime = 218.3164477 + 481267.88123421 * T - 0.0015786 * T * T + T * T * T / 538841.0 - T * T * T * T / 65194000.0;
        D = 297.8501921 + 445267.1114034 * T - 0.0018819 * T * T + T * T * T / 545868.0 - T * T * T * T / 113065000.0;
        M = 357.5291092 + 35999.0502909 * T - 0.0001536 * T * T + T * T * T / 24490000.0;
        M_prime = 134.9633964 + 477198.8675055 * T + 0.0087414 * T * T + T * T * T / 69699.0 - T * T * T * T / 14712000.0;
        F = 93.2720950 + 483202.0175233 * T - 0.0036539 * T * T - T * T * T / 3525000.0 + T * T * T * T / 863310000.0;

        // determine additional arguments
        A1 = 119.75 + 131.849 * T;
        A2 = 53.09 + 479264.290 * T;
        A3 = 313.45 + 481266.484 * T;

        // convert to radians
        L_prime = Math.toRadians(L_prime);
        D = Math.toRadians(D);
        M = Math.toRadians(M);
        M_prime = Math.toRadians(M_prime);
        F = Math.toRadians(F);

        A1 = Math.toRadians(A1);
        A2 = Math.toRadians(A2);
        A3 = Math.toRadians(A3);

        // calculate multiplied angles
        D_2 = D * 2;
        D_4 = D * 4;
        M_2 = M * 2;
        M_prime_2 = M_prime * 2;
        F_2 = F * 2;
    }

    /**
     * Longitude in radians: the mean longitude L_prime plus a periodic correction, which sum
     * builds up in millionths of a degree.
     */
    public double getLongitude() {
        // sum the periodic terms
        double sum = 0;
        // Coefficients are in units of 0.000001 degree, so this leading term alone moves the
        // result by up to 6.288774 degrees.
        sum += 6288774 * Math.sin(M_prime);
        sum += 1274027 * Math.sin(D_2 - M_prime);
        sum += 658314 * Math.sin(D_2);
        sum += 213618 * Math.sin(M_prime_2);
        // Terms whose argument contains M are weighted by E, and those containing M_2 by E2, so
        // their amplitude follows the eccentricity factor computed in init.
        sum +=  -185116 * E * Math.sin(M);
        sum +=  -114332 * Math.sin(F_2);
        sum +=  58793 * Math.sin(D_2 - M_prime_2);
        sum += 57066 * E * Math.sin(D_2 - M - M_prime);
        sum += 53322 * Math.sin(D_2 + M_prime);
        sum += 45758 * E * Math.sin(D_2 - M);
        sum += -40923 * E * Math.sin(M - M_prime);
        sum += -34720 * Math.sin(D);
        sum += -30383 * E * Math.sin(M + M_prime);
        sum += 15327 * Math.sin(D_2 - F_2);
        sum += -12528 * Math.sin(M_prime + F_2);
        sum += 10980 * Math.sin(M_prime - F_2);
        sum += 10675 * Math.sin(D_4 - M_prime);
        sum += 10034 * Math.sin(M_prime * 3);
        sum += 8548 * Math.sin(D_4 - M_prime_2);
        sum += -7888 * E * Math.sin(D_2 + M - M_prime);
        sum += -6766 * E * Math.sin(D_2 + M);
        sum += -5163 * Math.sin(D - M_prime);
        sum += 4987 * E * Math.sin(D + M);
        sum += 4036 * E * Math.sin(D_2 - M + M_prime);
        sum += 3994 * Math.sin(D_2 + M_prime_2);
        sum += 3861 * Math.sin(D_4);
        sum += 3665 * Math.sin(D_2 - M_prime * 3);
        sum += -2689 * E * Math.sin(M - M_prime_2);
        sum += -2602 * Math.sin(D_2 - M_prime + F_2);
        sum += 2390 * E * Math.sin(D_2 - M - M_prime_2);
        sum += -2348 * Math.sin(D + M_prime);
        // E2 rather than E here and in the similar terms below, because the argument holds M
        // twice.
        sum += 2236 * E2 * Math.sin(D_2 - M_2);
        sum += -2120 * E * Math.sin(M + M_prime_2);
        sum += -2069 * E2 * Math.sin(M_2);
        sum += 2048 * E2 * Math.sin(D_2 - M_2 - M_prime);
        sum += -1773 * Math.sin(D_2 + M_prime - F_2);
        sum += -1595 * Math.sin(D_2 + F_2);
        sum += 1215 * E * Math.sin(D_4 - M - M_prime);
        sum += -1110 * Math.sin(M_prime_2 + F_2);
        sum += -892 * Math.sin(D * 3 - M_prime);
        sum += -810 * E * Math.sin(D_2 + M + M_prime);
        sum += 759 * E * Math.sin(D_4 - M - M_prime_2);
        sum += -713 * E2 * Math.sin(M_2 - M_prime);
        sum += -700 * E2 * Math.sin(D_2 + M_2 - M_prime);
        sum += 691 * E * Math.sin(D_2 + M - M_prime_2);
        sum += 596 * E * Math.sin(D_2 - M - F_2);
        sum += 549 * Math.sin(D_4 + M_prime);
        sum += 537 * Math.sin(M_prime * 4);
        sum += 520 * E * Math.sin(D_4 - M);
        sum += -487 * Math.sin(D - M_prime_2);
        sum += -399 * E * Math.sin(D_2 + M - F_2);
        sum += -381 * Math.sin(M_prime_2 - F_2);
        sum += 351 * E * Math.sin(D + M + M_prime);
        sum += -340 * Math.sin(D * 3 - M_prime_2);
        sum += 330 * Math.sin(D_4 - M_prime * 3);
        sum += 327 * E * Math.sin(D_2 - M + M_prime_2);
        sum += -323 * E2 * Math.sin(M_2 + M_prime);
        sum += 299 * E * Math.sin(D + M - M_prime);
        sum += 294 * Math.sin(D_2 + M_prime * 3);
        sum += Math.sin(D_2 - M_prime - F_2);
        // These additive terms use A1, A2 and L_prime - F rather than the combinations of D, M,
        // M_prime and F used above, but feed the same sum.
        sum += 3958 * Math.sin(A1);
        sum += 1962 * Math.sin(L_prime - F);
        sum += 318 * Math.sin(A2);

        // The correction is divided by 1000000 to get degrees, converted to radians and added to
        // L_prime with no modulo, so the result can span many turns. Example: sum = 6288774 adds
        // 6.288774 degrees, about 0.10976 rad.
        return L_prime + Math.toRadians(sum / 1000000.0);
    }

    /**
     * Latitude in radians from the periodic series alone; with no mean term, the 5.128122-degree
     * sin(F) term dominates the result.
     */
    public double getLatitude() {
        double sum = 0;

        // Same units as in getLongitude, millionths of a degree, with E and E2 applied to M and 2M
        // terms in the same way.
        sum += 5128122 * Math.sin(F);
        sum += 280602 * Math.sin(M_prime + F);
        sum += 277693 * Math.sin(M_prime - F);
        sum += 173237 * Math.sin(D_2 - F);
        sum += 55413 * Math.sin(D_2 - M_prime + F);
        sum += 46271 * Math.sin(D_2 - M_prime - F);
        sum += 32573 * Math.sin(D_2 + F);
        sum += 17198 * Math.sin(M_prime_2 + F);
        sum += 9266 * Math.sin(D_2 + M_prime - F);
        sum += 8822 * Math.sin(M_prime_2 - F);
        sum += 8216 * E * Math.sin(D_2 - M - F);
        sum += 4324 * Math.sin(D_2 - M_prime_2 - F);
        sum += 4200 * Math.sin(D_2 + M_prime + F);
        sum += -3359 * E * Math.sin(D_2 + M - F);
        sum += 2463 * E * Math.sin(D_2 - M - M_prime + F);
        sum += 2211 * E * Math.sin(D_2 - M + F);
        sum += 2065 * E * Math.sin(D_2 - M - M_prime - F);
        sum += -1870 * E * Math.sin(M - M_prime - F);
        sum += 1828 * Math.sin(D_4 - M_prime - F);
        sum += -1794 * E * Math.sin(M + F);
        sum += -1749 * Math.sin(F * 3);
        sum += -1565 * E * Math.sin(M - M_prime + F);
        sum += -1491 * Math.sin(D + F);
        sum += -1475 * E * Math.sin(M + M_prime + F);
        sum += -1410 * E * Math.sin(M + M_prime - F);
        sum += -1344 * E * Math.sin(M - F);
        sum += -1335 * Math.sin(D - F);
        sum += 1107 * Math.sin(M_prime * 3 + F);
        sum += 1021 * Math.sin(D_4 - F);
        sum += 833 * Math.sin(D_4 - M_prime + F);
        sum += 777 * Math.sin(M_prime - F * 3);
        sum += 671 * Math.sin(D_4 - M_prime_2 + F);
        sum += 607 * Math.sin(D_2 - F * 3);
        sum += 596 * Math.sin(D_2 + M_prime_2 - F);
        sum += 491 * E * Math.sin(D_2 - M + M_prime - F);
        sum += -451 * Math.sin(D_2 - M_prime_2 + F);
        sum += 439 * Math.sin(M_prime * 3 - F);
        sum += 422 * Math.sin(D_2 + M_prime_2 + F);
        sum += 421 * Math.sin(D_2 - M_prime * 3 - F);
        sum += -366 * E * Math.sin(D_2 + M - M_prime + F);
        sum += -351 * E * Math.sin(D_2 + M + F);
        sum += 331 * Math.sin(D_4 + F);
        sum += 315 * E * Math.sin(D_2 - M + M_prime + F);
        sum += 302 * E2 * Math.sin(D_2 - M_2 - F);
        sum += -283 * Math.sin(M_prime + F * 3);
        sum += -229 * E * Math.sin(D_2 + M + M_prime - F);
        sum += 223 * E * Math.sin(D + M - F);
        sum += 223 * E * Math.sin(D + M + F);
        sum += -220 * E * Math.sin(M - M_prime_2 - F);
        sum += -220 * E * Math.sin(D_2 + M - M_prime - F);
        sum += -185 * Math.sin(D + M_prime + F);
        sum += 181 * E * Math.sin(D_2 - M - M_prime_2 - F);
        sum += -177 * E * Math.sin(M + M_prime_2 + F);
        sum += 176 * Math.sin(D_4 - M_prime_2 - F);
        sum += 166 * E * Math.sin(D_4 - M - M_prime - F);
        sum += -164 * Math.sin(D + M_prime - F);
        sum += 132 * Math.sin(D_4 + M_prime - F);
        sum += -119 * Math.sin(D - M_prime - F);
        sum += 115 * E * Math.sin(D_4 - M - F);
        sum += 107 * E2 * Math.sin(D_2 - M_2 + F);

        // Additive terms in L_prime, A1 and A3 follow the main list and enter the same sum.
        sum += -2235 * Math.sin(L_prime);
        sum += 382 * Math.sin(A3);
        sum += 175 * Math.sin(A1 - F);
        sum += 175 * Math.sin(A1 + F);
        sum += 127 * Math.sin(L_prime - M_prime);
        sum += -115 * Math.sin(L_prime + M_prime);

        // Dividing by 1000000 gives degrees before the radian conversion; e.g. sum = 5128122 gives
        // 5.128122 degrees, about 0.08950 rad.
        return Math.toRadians(sum / 1000000.0);
    }

    /**
     * Distance from a cosine series that sum builds up in thousandths of a kilometre around a
     * fixed mean of 385000.56 km.
     */
    public double getDistance() {
        double sum = 0;

        // Largest term: up to 20905.355 km either side of the mean as M_prime goes round; for
        // M_prime = 0 it contributes -20905.355 km.
        sum += -20905355 * Math.cos(M_prime);
        sum += -3699111 * Math.cos(D_2 - M_prime);
        sum += -2955968 * Math.cos(D_2);
        sum += -569925 * Math.cos(M_prime_2);
        sum += 48888 * E * Math.cos(M);
        sum += -3149 * Math.cos(F_2);
        sum += 246158 * Math.cos(D_2 - M_prime_2);
        sum += -152138 * E * Math.cos(D_2 - M - M_prime);
        sum += -170733 * Math.cos(D_2 + M_prime);
        sum += -204586 * E * Math.cos(D_2 - M);
        sum += -129620 * E * Math.cos(M - M_prime);
        sum += 108743 * Math.cos(D);
        sum += 104755 * E * Math.cos(M + M_prime);
        sum += 10321 * Math.cos(D_2 - F_2);
        sum += Math.cos(M_prime + F_2);
        sum += 79661 * Math.cos(M_prime - F_2);
        sum += -34782 * Math.cos(D_4 - M_prime);
        sum += -23210 * Math.cos(M_prime * 3);
        sum += -21636 * Math.cos(D_4 - M_prime_2);
        sum += 24208 * E * Math.cos(D_2 + M - M_prime);
        sum += 30824 * E * Math.cos(D_2 + M);
        sum += -8379 * Math.cos(D - M_prime);
        sum += -16675 * E * Math.cos(D + M);
        sum += -12831 * E * Math.cos(D_2 - M + M_prime);
        sum += -10445 * Math.cos(D_2 + M_prime_2);
        sum += -11650 * Math.cos(D_4);
        sum += 14403 * Math.cos(D_2 - M_prime * 3);
        sum += -7003 * E * Math.cos(M - M_prime_2);
        sum += Math.cos(D_2 - M_prime + F_2);
        sum += 10056 * E * Math.cos(D_2 - M - M_prime_2);
        sum += 6322 * Math.cos(D + M_prime);
        sum += -9884 * E2 * Math.cos(D_2 - M_2);
        sum += 5751 * E * Math.cos(M + M_prime_2);
        sum += E2 * Math.cos(M_2);
        sum += -4950 * E2 * Math.cos(D_2 - M_2 - M_prime);
        sum += 4130 * Math.cos(D_2 + M_prime - F_2);
        sum += Math.cos(D_2 + F_2);
        sum += -3958 * E * Math.cos(D_4 - M - M_prime);
        sum += Math.cos(M_prime_2 + F_2);
        sum += 3258 * Math.cos(D * 3 - M_prime);
        sum += 2616 * E * Math.cos(D_2 + M + M_prime);
        sum += -1897 * E * Math.cos(D_4 - M - M_prime_2);
        sum += -2117 * E2 * Math.cos(M_2 - M_prime);
        sum += 2354 * E2 * Math.cos(D_2 + M_2 - M_prime);
        sum += E * Math.cos(D_2 + M - M_prime_2);
        sum += E * Math.cos(D_2 - M - F_2);
        sum += -1423 * Math.cos(D_4 + M_prime);
        sum += -1117 * Math.cos(M_prime * 4);
        sum += -1571 * E * Math.cos(D_4 - M);
        sum += -1739 * Math.cos(D - M_prime_2);
        sum += E * Math.cos(D_2 + M - F_2);
        sum += -4421 * Math.cos(M_prime_2 - F_2);
        sum += E * Math.cos(D + M + M_prime);
        sum += Math.cos(D * 3 - M_prime_2);
        sum += Math.cos(D_4 - M_prime * 3);
        sum += E * Math.cos(D_2 - M + M_prime_2);
        sum += 1165 * E2 * Math.cos(M_2 + M_prime);
        sum += E * Math.cos(D + M - M_prime);
        sum += Math.cos(D_2 + M_prime * 3);
        sum += 8752 * Math.cos(D_2 - M_prime - F_2);

        // Dividing sum by 1000 gives kilometres; a sum of -20905355 alone would give 385000.56 -
        // 20905.355 = 364095.205 km.
        return 385000.56 + sum / 1000.0;
    }

}
