package com.welbelia.lunasolcallibrary;

class V87Planet {
    final coeff l = new coeff();
    final coeff b = new coeff();
    final coeff r = new coeff();
};
