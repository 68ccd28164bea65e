package com.welbelia.lunasolcallibrary;

import java.util.ArrayList;
import java.util.List;

class V87Series {
    // one series of terms per power of T (T^0 ... T^5)
    final List<ArrayList<V87Term>> c = new ArrayList<>();

    /**
     * There are always six lists, so c.get(p) is valid for every power p from 0 to 5.
     */
    V87Series() {
        for (int i = 0; i < 6; i++) {
            c.add(new ArrayList<>());
        }
    }
};
