package com.welbelia.sunalarm;

public final class R$plurals {

    public static final int mtrl_badge_content_description = 2131886080;
    public static final int place_details_review_count_a11y_label = 2131886081;

    private R$plurals() {}
}
