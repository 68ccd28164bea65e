package com.welbelia.privacymanager;

import android.content.Context;

/**
 * Holds the privacy settings of the app: its name, whether the user must consent, and where the privacy policy
 * and the imprint come from (null: the pages shipped with the app).
 */
public class PrivacyManager {
    static final String PREFS_NAME = "privacy_manager";
    static final String KEY_CONSENT = "consent_given";
    static final String SHIPPED_PRIVACY_URL = "file:///android_asset/privacy_policy.html";

    private static final PrivacyManager sInstance = new PrivacyManager();

    private String mAppName;
    private boolean mConsentRequired;
    private ActiveNetwork mNetwork = new ActiveNetwork();
    private String mPrivacyPolicyUrl;
    private String mImprintText;

    private PrivacyManager() {
    }

    public static PrivacyManager getInstance() {
        return sInstance;
    }

    /**
     * @param appName name of the app shown on the pages
     * @param consentRequired true if the user must accept the privacy policy
     * @param network the connectivity check used before loading a remote privacy policy
     * @param privacyPolicyUrl URL of the privacy policy, or null for the shipped page
     * @param imprintText imprint text, or null for the shipped text
     */
    public void init(String appName, boolean consentRequired, ActiveNetwork network, String privacyPolicyUrl,
                     String imprintText) {
        mAppName = appName;
        mConsentRequired = consentRequired;
        if (network != null) {
            mNetwork = network;
        }
        mPrivacyPolicyUrl = privacyPolicyUrl;
        mImprintText = imprintText;
    }

    boolean isConsentRequired() {
        return mConsentRequired;
    }

    boolean isConsentGiven(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_CONSENT, false);
    }

    void setConsentGiven(Context context, boolean consent) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_CONSENT, consent).apply();
    }

    String getPrivacyPolicyUrl(Context context) {
        if ((mPrivacyPolicyUrl != null) && mNetwork.isActive(context)) {
            return mPrivacyPolicyUrl;
        }
        return SHIPPED_PRIVACY_URL;
    }

    CharSequence getImprintText(Context context) {
        return (mImprintText != null) ? mImprintText : context.getString(R.string.privacy_imprint_text, mAppName);
    }

    public CharSequence getPrivacyPolicyTitle(Context context) {
        if (mConsentRequired && !isConsentGiven(context)) {
            return context.getString(R.string.privacy_policy_not_accepted_title);
        }
        return context.getString(R.string.privacy_policy_title);
    }

    public CharSequence getImprintTitle(Context context) {
        return context.getString(R.string.privacy_imprint_title);
    }
}
