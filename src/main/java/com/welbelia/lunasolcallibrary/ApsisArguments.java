package com.welbelia.lunasolcallibrary;

// arguments of the Moon's apogee or perigee number k (Meeus, chapter 50)
class ApsisArguments {
    /**
     * Plain mutable holder: every field reads 0.0 until a caller fills it.
     */
    double k, T, D, M, F;
};
