/*
 * Shows a tabbed about screen whose four pages are an about page, the privacy policy, the imprint
 * and the credits. onCreate inflates the binding and wires the toolbar and pager through
 * initViews, then installs the root. The pager adapter creates each page fragment and tab title on
 * demand. It takes the privacy and imprint titles from the shared privacy manager.
 */
package com.welbelia.sunalarm;

import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.welbelia.privacymanager.AboutImprintFragment;
import com.welbelia.privacymanager.AboutPrivacyFragment;
import com.welbelia.privacymanager.PrivacyManager;
import com.welbelia.sunalarm.databinding.ActivityAboutBinding;

public class AboutActivity extends ThemedActivity
{
    private ActivityAboutBinding binding;
    @Override
    public Resources.Theme getTheme() {
        Resources.Theme theme = super.getTheme();
        theme.applyStyle(currentThemeId, true);
        return theme;
    }

    protected void initViews() {
        setSupportActionBar(binding.toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        binding.viewPager.setAdapter(sectionsPagerAdapter);
        binding.tabLayout.setupWithViewPager(binding.viewPager);
        Bundle arguments = getIntent().getExtras();
        // Callers can open a given tab through the tab_idx extra. Without extras the first tab is
        // shown, and a bundle lacking that key also yields 0 from getInt.
        int tabIdx = (arguments == null) ? 0 : arguments.getInt("tab_idx");
        // Passing false jumps straight to the tab with no scroll animation.
        binding.viewPager.setCurrentItem(tabIdx, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityAboutBinding.inflate(getLayoutInflater());
        initViews();
        setContentView(binding.getRoot());
    }

    class SectionsPagerAdapter extends FragmentPagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            // With this behaviour only the visible page fragment reaches the resumed state; the
            // neighbouring pages stay at started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // When no privacy manager instance exists, the privacy and imprint tabs get empty
            // titles instead of failing.
            PrivacyManager privMgr = PrivacyManager.getInstance();
            switch(position) {
                case 0:
                    return getString(R.string.about_tab_about);
                case 1:
                    return (privMgr != null) ? privMgr.getPrivacyPolicyTitle(AboutActivity.this) : "";
                case 2:
                    return (privMgr != null) ? privMgr.getImprintTitle(AboutActivity.this) : "";
                case 3:
                    return getString(R.string.about_tab_credits);
                default:
                    return null;
            }
        }

        @Override
        public Fragment getItem(int position) {
            switch(position) {
                case 0:
                default:
                    return new AboutFragment();
                case 1:
                    return new AboutPrivacyFragment();
                case 2:
                    return new AboutImprintFragment();
                case 3:
                    return new CreditsFragment();
            }
        }

        @Override
        public int getCount() {
            return 4;
        }
    }
}
