package com.welbelia.geo2timezone;

public final class R$string {
    public final static int app_name = 2132017287;

    private R$string(){}
}
