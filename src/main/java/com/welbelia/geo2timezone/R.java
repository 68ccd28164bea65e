package com.welbelia.geo2timezone;

public final class R {

    private R() {
    }
}
