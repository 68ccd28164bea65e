/*
 * UI tests on ModelTestBase for the about, glossary, troubleshooting and upgrade screens. They
 * cover tab selection and version text, privacy consent, the feedback mail, sharing the log file,
 * the shipped HTML pages, and the upgrade path without a store. Each activity is built with
 * Robolectric and the main looper is drained, so posted work has run before the checks. Started
 * intents are read back from the activity's shadow.
 */
package com.welbelia.sunalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.welbelia.privacymanager.ActiveNetwork;
import com.welbelia.privacymanager.PrivacyManager;
import com.welbelia.sunalarm.model.DataModel;
import com.welbelia.sunalarm.model.ModelTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

public class AboutTest extends ModelTestBase {

    /**
     * Passes the tab index in the "tab_idx" extra, runs the lifecycle through setup(), then idles
     * the main looper so posted work is done.
     */
    private static Activity open(Class<? extends Activity> activityClass, int tabIdx) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activityClass).putExtra("tab_idx", tabIdx);
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The activity the app started last, unwrapped from the mail chooser. */
    private static Intent startedMail(Activity activity) {
        // getNextStartedActivity takes the intent off the shadow's list, so each call reads the
        // next one. The mail is wrapped in a chooser, and the SEND intent sits in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        return mail;
    }

    @Test
    public void aboutOpensOnTheNamedTabAndShowsTheVersion() {
        Activity activity = open(AboutActivity.class, 1);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // The tab_idx of 1 selects both the pager page and the tab.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals("About", tabs.getTabAt(0).getText().toString());
        assertEquals("Privacy policy", tabs.getTabAt(1).getText().toString());
        assertEquals("Imprint", tabs.getTabAt(2).getText().toString());
        assertEquals("Credits", tabs.getTabAt(3).getText().toString());
        assertEquals("Version 1.0 (1)", ((TextView) activity.findViewById(R.id.app_version)).getText().toString());

        // The privacy tab shows the shipped policy; consent is not required, so its checkbox is hidden
        WebView privacy = activity.findViewById(com.welbelia.privacymanager.R.id.privacyWebView);
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(privacy).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(com.welbelia.privacymanager.R.id.acceptedLayout).getVisibility());
        assertTrue(((TextView) activity.findViewById(com.welbelia.privacymanager.R.id.imprintText)).getText()
                .toString().startsWith("SunAlarm is published by"));
    }

    @Test
    public void requiredConsentIsGivenWithTheCheckbox() {
        // Re-initialises the shared PrivacyManager so the policy must be accepted. Its title then
        // carries the not-accepted mark until the checkbox is ticked.
        PrivacyManager privMgr = PrivacyManager.getInstance();
        privMgr.init("SunAlarm", true, new ActiveNetwork(), null, null);
        Activity activity = open(AboutActivity.class, 1);
        assertEquals("Privacy policy (not accepted)", privMgr.getPrivacyPolicyTitle(activity).toString());
        CheckedTextView accepted = activity.findViewById(com.welbelia.privacymanager.R.id.acceptedCheckbox);
        assertFalse(accepted.isChecked());
        accepted.performClick();
        assertTrue(accepted.isChecked());
        assertEquals("Privacy policy", privMgr.getPrivacyPolicyTitle(activity).toString());
    }

    @Test
    public void feedbackLinkStartsAMail() {
        Activity activity = open(AboutActivity.class, 0);
        TextView feedback = activity.findViewById(R.id.email_feedback);
        Spanned text = (Spanned) feedback.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The first clickable span must cover exactly the address text.
        assertEquals("feedback@mail.example", text.subSequence(text.getSpanStart(links[0]),
                text.getSpanEnd(links[0])).toString());
        links[0].onClick(feedback);
        Intent mail = startedMail(activity);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Sun Alarm Lite V1.0 (1)"));
        // The about screen finishes itself once the mail is started.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void longPressOnTheVersionSharesTheLogFileThroughTheFileProvider() {
        Activity activity = open(AboutActivity.class, 0);
        // performLongClick returns true only when a listener consumed the press.
        assertTrue(activity.findViewById(R.id.app_version).performLongClick());
        // The log goes out as a content URI from the app's FileProvider authority, with the same
        // file name ContextInitializer opens.
        Uri log = startedMail(activity).getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("content", log.getScheme());
        assertEquals("com.welbelia.sunalarm.provider", log.getAuthority());
        assertTrue(log.getPath().endsWith("/sunalarm_log.txt"));
    }

    @Test
    public void glossaryAndTroubleshootingLoadTheirShippedPages() throws Exception {
        // Both screens use the same WebView id, content_glossary.
        for (Class<? extends Activity> c : new Class[] {GlossaryActivity.class, TroubleShootingActivity.class}) {
            Activity activity = open(c, 0);
            String url = shadowOf((WebView) activity.findViewById(R.id.content_glossary)).getLastLoadedUrl();
            assertTrue(url, url.startsWith("file:///android_asset/"));
            // Stripping the asset URL prefix gives the asset path. read() returns −1 on an empty
            // file, so > 0 means the page has content.
            try (InputStream page = activity.getAssets().open(url.substring("file:///android_asset/".length()))) {
                assertTrue(page.read() > 0);
            }
        }
    }

    @Test
    public void withoutAStoreUpgradeAndRestoreLeaveTheAppLite() {
        // Without a store both buttons only show a toast: the screen stays open and the pro flag
        // stays false.
        Activity activity = open(UpgradeActivity.class, 0);
        activity.findViewById(R.id.restoreButton).performClick();
        assertEquals("No purchase of Sun Alarm Pro was found.", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.upgradeButton).performClick();
        assertEquals("The store is not available: nothing was bought.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(DataModel.getDataModel().isProVersion());

        // Restore in About falls back to the upgrade screen
        activity = open(AboutActivity.class, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.upgradeLinearLayout).getVisibility());
        // Restore in About starts UpgradeActivity rather than buying anything.
        activity.findViewById(R.id.restoreButton).performClick();
        assertEquals(UpgradeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(DataModel.getDataModel().isProVersion());
    }

    @Test
    public void proHidesTheUpgradeBlock() {
        // The pro flag is set on the shared DataModel before the screen is built, so the block is
        // hidden at creation.
        DataModel.getDataModel().setProVersion(true);
        Activity activity = open(AboutActivity.class, 0);
        assertEquals(View.GONE, activity.findViewById(R.id.upgradeLinearLayout).getVisibility());
    }
}
