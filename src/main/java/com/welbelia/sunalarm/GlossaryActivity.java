/*
 * Shows the glossary page named by the glossary_url string resource in a WebView with JavaScript
 * enabled, under a toolbar whose up button finishes the activity. onCreate inflates the binding,
 * runs initViews and then sets the content view.
 */
package com.welbelia.sunalarm;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;

import com.welbelia.sunalarm.databinding.ActivityGlossaryBinding;

public class GlossaryActivity extends ThemedActivity {

    private ActivityGlossaryBinding binding;

    @SuppressLint("SetJavaScriptEnabled")
    protected void initViews() {

        setSupportActionBar(binding.toolbar);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setHomeButtonEnabled(true);
            binding.toolbar.setNavigationOnClickListener((View view) -> {
                finish();
            });
        }

        binding.contentGlossary.webView.getSettings().setJavaScriptEnabled(true);

        String url = getString(R.string.glossary_url);
        binding.contentGlossary.webView.loadUrl(url);

        // Links are loaded within the web view.
        binding.contentGlossary.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityGlossaryBinding.inflate(getLayoutInflater());
        initViews();
        setContentView(binding.getRoot());
    }

}
