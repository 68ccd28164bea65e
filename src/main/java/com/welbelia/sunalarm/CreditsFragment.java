/*
 * Shows a view-binding layout as the fragment's view, keeping the binding only while that view
 * exists.
 */
package com.welbelia.sunalarm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.welbelia.sunalarm.databinding.FragmentCreditsBinding;

public class CreditsFragment extends Fragment {

    private FragmentCreditsBinding binding;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        // Passing false leaves attaching the root to the fragment framework.
        binding = FragmentCreditsBinding.inflate(inflater, container, false);
        return binding.getRoot();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, so clearing this releases the destroyed views.
        binding = null;
    }

}
