/*
 * Fills the about page with upgrade and restore actions, a feedback link, an optional store-review
 * link and the installed version. initViews runs from onCreateView once the binding exists, and
 * onDestroyView clears the binding, so view access belongs between those two calls. One
 * mHandledClick flag keeps both link callbacks from acting twice and is cleared on each resume.
 * Upgrade and restore use in-app billing when it is set up, and otherwise open the upgrade
 * activity.
 */
package com.welbelia.sunalarm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.welbelia.lunasolcallibrary.ClickSpan;
import com.welbelia.sunalarm.databinding.FragmentAboutBinding;
import com.welbelia.sunalarm.logging.FileLog;
import com.welbelia.sunalarm.model.DataModel;

import java.util.Locale;

public class AboutFragment extends Fragment {
    private FragmentAboutBinding binding;

    /**
     * Passed as the request code to getErrorDialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Set by the first tap on either link, so further taps do nothing until the fragment resumes
     * again.
     */
    private boolean mHandledClick;

    private static final String TAG = "AboutFragment";

    /**
     * Returns true only when Play services report SUCCESS for the host activity. Otherwise the
     * library's error dialog is shown if the user can resolve the problem, and the failure is
     * logged. With no activity attached, the result is false and nothing is logged.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            int resultCode = api.isGooglePlayServicesAvailable(activity);
            if (resultCode == ConnectionResult.SUCCESS) {
                return true;
            }

            if (api.isUserResolvableError(resultCode)) {
                Dialog errorDialog = api.getErrorDialog(activity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST);
                if (errorDialog != null) {
                    errorDialog.show();
                }
            }
            FileLog.e(TAG, "Google play services are not available");
        }
        return false;
    }

    void initViews() {
        binding.upgradeButton.setOnClickListener(view -> upgrade());
        binding.restoreButton.setOnClickListener(view -> restore());

        // Replace price placeholder in upgrade button
        if (!DataModel.getDataModel().isProVersion() && SunAlarmApp.getIAB().isBillingSetup()) {
            // Reached only for non-pro users once billing is set up. A null or empty price leaves
            // the button's default text.
            String upgradePrice = SunAlarmApp.getIAB().getUpgradePrice();
            if ((upgradePrice != null) && !upgradePrice.isEmpty()) {
                String upgradeButtonText = String.format(Locale.getDefault(), getString(R.string.about_upgrade_price),
                        upgradePrice);
                binding.upgradeButton.setText(upgradeButtonText);
            }
        }
        // A long press on the version line sends the log file, and returning true consumes the
        // press.
        binding.appVersion.setOnLongClickListener(view -> {
            Helpers.sendLogFile(getActivity());
            return true;
        });
        ClickSpan.clickify(binding.emailFeedback, "feedback@mail.example", () -> {
            if (!mHandledClick) {
                mHandledClick = true;
                Activity activity = getActivity();
                if (activity != null) {
                    Helpers.sendFeedbackEmail(activity);
                    // The host activity is closed after the feedback email is handed off.
                    activity.finish();
                }
            }
        });
        // The review link appears only for pro users on devices with Play services. Otherwise the
        // text and its separator are removed from the layout with GONE.
        if (checkPlayServices() && DataModel.getDataModel().isProVersion()) {
            String reviewText = getString(R.string.about_review);

            String linkText = getString(R.string.review_link_text);
            binding.reviewAppText.setText(String.format(Locale.getDefault(), getString(R.string.formating_placeholder),
                            reviewText, linkText));

            ClickSpan.clickify(binding.reviewAppText, linkText, () -> {
                if (!mHandledClick) {
                    mHandledClick = true;
                    Context context = getActivity();
                    if (context != null) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        // The market scheme combined with the app's own package name points at its
                        // store listing.
                        browserIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                        startActivity(browserIntent);
                    }
                }
            });
        }
        else {
            binding.reviewAppText.setVisibility(View.GONE);
            binding.reviewAppSeparator.setVisibility(View.GONE);
        }

        String versionInfo = "";
        try {
            Context context = getActivity();
            if (context != null) {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                // Gives the version name followed by the version code in parentheses. If the
                // package lookup fails or no activity is attached, versionInfo stays empty and the
                // label is shown with a trailing space.
                versionInfo = packageInfo.versionName + " (" + packageInfo.versionCode + ")";
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            FileLog.e(TAG, "Failed to get version info from package");
        }
        String versionTextFormat = getString(R.string.about_version) + " " + versionInfo;
        binding.appVersion.setText(versionTextFormat);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentAboutBinding.inflate(inflater, container, false);
        initViews();

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        mHandledClick = false;
        // Checked on every resume, so pro status gained after the view was built still hides the
        // upgrade section.
        if (DataModel.getDataModel().isProVersion()) {
            binding.upgradeLinearLayout.setVisibility(View.GONE);
        }
    }

    void restore() {
        if (SunAlarmApp.getIAB().isBillingSetup()) {
            Activity activity = getActivity();
            if (activity != null) {
                boolean restored = SunAlarmApp.getIAB().restorePurchase();
                // Success shows the success toast and closes the host activity; failure shows the
                // failure toast and keeps the screen open.
                Toast.makeText(activity, getString((restored) ? R.string.about_restore_success : R.string.about_restore_failed), Toast.LENGTH_LONG).show();
                if (restored) {
                    activity.finish();
                }
            }
        }
        else {
            startActivity(new Intent(getActivity(), UpgradeActivity.class));
        }
    }

    void upgrade() {
        if (SunAlarmApp.getIAB().isBillingSetup()) {
            SunAlarmApp.getIAB().startPurchase(getActivity(), null);
        }
        else {
            startActivity(new Intent(getActivity(), UpgradeActivity.class));
        }
    }
}
