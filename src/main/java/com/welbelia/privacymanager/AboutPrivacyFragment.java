/*
 * Fragment that shows the privacy policy page in a WebView and, when the PrivacyManager requires
 * consent, a checkbox bound to the stored consent flag. Without required consent the checkbox row
 * and its separator are hidden. The binding lives only between onCreateView and onDestroyView.
 */
package com.welbelia.privacymanager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.welbelia.privacymanager.databinding.FragmentAboutPrivacyBinding;

/**
 * Shows the privacy policy and, where consent is required, the checkbox to accept it.
 */
public class AboutPrivacyFragment extends Fragment {
    private FragmentAboutPrivacyBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentAboutPrivacyBinding.inflate(inflater, container, false);
        PrivacyManager privMgr = PrivacyManager.getInstance();
        if (privMgr.isConsentRequired()) {
            // Starts from the consent stored in shared preferences, false when never set.
            binding.acceptedCheckbox.setChecked(privMgr.isConsentGiven(inflater.getContext()));
            binding.acceptedCheckbox.setOnClickListener(view -> {
                binding.acceptedCheckbox.toggle();
                privMgr.setConsentGiven(view.getContext(), binding.acceptedCheckbox.isChecked());
            });
        }
        else {
            // Hides both the checkbox row and the view next to it when no consent is asked.
            binding.acceptedLayout.setVisibility(View.GONE);
            binding.view.setVisibility(View.GONE);
        }
        // A configured remote URL is loaded only when a network connection is active; otherwise
        // the page shipped in the assets is shown.
        binding.privacyWebView.loadUrl(privMgr.getPrivacyPolicyUrl(inflater.getContext()));
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }
}
