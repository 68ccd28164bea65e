/*
 * Package-private mutable holder of double fields and an array, with no logic.
 */
package com.welbelia.lunasolcallibrary;

class Len3 {
    double x1, x3;
    double[] y;
    double a, b, c;
    double abSum, xSum, xDiff;
};
