package com.welbelia.sunalarm;

public final class R$menu {

    public static final int activity_main_drawer = 2131755008;
    public static final int menu_cancel = 2131755009;
    public static final int menu_save = 2131755010;

    private R$menu() {}
}
