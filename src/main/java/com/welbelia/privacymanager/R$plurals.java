package com.welbelia.privacymanager;

public final class R$plurals {
    public static final int mtrl_badge_content_description = 0x7f120000;

    private R$plurals() {
    }
}
