/*
 * Groups three VSOP87 series, l, b and r, each created empty with its six power lists.
 */
package com.welbelia.lunasolcallibrary;

class V87Planet {
    final V87Series l = new V87Series();
    final V87Series b = new V87Series();
    final V87Series r = new V87Series();
};
