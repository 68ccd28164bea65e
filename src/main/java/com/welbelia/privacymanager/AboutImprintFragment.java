/*
 * Fragment that inflates the imprint page with view binding and fills its text from the
 * PrivacyManager singleton. That text is either the configured imprint text or a string resource
 * formatted with the app name.
 */
package com.welbelia.privacymanager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.welbelia.privacymanager.databinding.FragmentAboutImprintBinding;

/**
 * Shows the imprint of the app.
 */
public class AboutImprintFragment extends Fragment {
    private FragmentAboutImprintBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentAboutImprintBinding.inflate(inflater, container, false);
        binding.imprintText.setText(PrivacyManager.getInstance().getImprintText(inflater.getContext()));
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped here so the binding does not hold on to a destroyed view while the fragment
        // lives on.
        binding = null;
    }
}
