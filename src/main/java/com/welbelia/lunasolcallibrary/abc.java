package com.welbelia.lunasolcallibrary;

class abc {
    double a, b, c;
};
