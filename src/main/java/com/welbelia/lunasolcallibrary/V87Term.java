package com.welbelia.lunasolcallibrary;

// one term a * cos(b + c * t) of a VSOP87 series
class V87Term {
    /**
     * Fields start at 0.0, and a term with a zero a adds nothing to the sum.
     */
    double a, b, c;
};
