package com.welbelia.lunasolcallibrary;

import java.util.ArrayList;
import java.util.List;

class coeff {
    // one series of terms per power of T (T^0 ... T^5)
    final List<ArrayList<abc>> c = new ArrayList<>();

    coeff() {
        for (int i = 0; i < 6; i++) {
            c.add(new ArrayList<>());
        }
    }
};
