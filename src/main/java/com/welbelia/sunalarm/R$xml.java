package com.welbelia.sunalarm;

public final class R$xml {

    public static final int activity_settings = 2132213760;
    public static final int backup_rules = 2132213761;
    public static final int com_android_billingclient_phenotype = 2132213762;
    public static final int data_extraction_rules = 2132213763;
    public static final int provider_paths = 2132213764;

    private R$xml() {}
}
