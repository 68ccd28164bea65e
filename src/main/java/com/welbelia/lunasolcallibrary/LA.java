package com.welbelia.lunasolcallibrary;

class LA {
    double k, T, D, M, F;
};
