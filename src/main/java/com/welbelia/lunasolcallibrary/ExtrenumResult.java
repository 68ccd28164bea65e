package com.welbelia.lunasolcallibrary;

class ExtrenumResult {
    final double jde;
    final double r; // AU

    ExtrenumResult(double jde, double r) {
        this.jde = jde;
        this.r = r;
    }
};
