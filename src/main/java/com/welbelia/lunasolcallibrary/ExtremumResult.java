/*
 * Pairs an instant, jde, with a distance r in astronomical units, both fixed at construction.
 */
package com.welbelia.lunasolcallibrary;

class ExtremumResult {
    final double jde;
    final double r; // AU

    ExtremumResult(double jde, double r) {
        this.jde = jde;
        this.r = r;
    }
};
