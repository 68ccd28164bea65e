package com.welbelia.sunalarm;

public final class R$mipmap {

    public static final int ic_launcher = 2131820544;
    public static final int ic_launcher_foreground = 2131820545;
    public static final int ic_launcher_round = 2131820546;

    private R$mipmap() {}
}
