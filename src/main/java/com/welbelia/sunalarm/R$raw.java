package com.welbelia.sunalarm;

public final class R$raw {

    public static final int com_android_billingclient_heterodyne_info = 2131951616;
    public static final int com_android_billingclient_registration_info = 2131951617;
    public static final int firebase_common_keep = 2131951618;
    public static final int firebase_crashlytics_keep = 2131951619;
    public static final int places_keep = 2131951620;

    private R$raw() {}
}
