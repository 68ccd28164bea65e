/*
 * Shows the help page named by the app_help_url string in a JavaScript-enabled web view, under the
 * light or dark theme chosen by ThemedActivity, with a toolbar whose up arrow closes the screen.
 */
package com.welbelia.sunalarm;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;

import com.welbelia.sunalarm.databinding.ActivityGlossaryBinding;

public class TroubleShootingActivity extends ThemedActivity {

  private ActivityGlossaryBinding binding;

  /**
   * Initialize the layout.
   */
  @SuppressLint("SetJavaScriptEnabled")
  @SuppressWarnings("deprecation")
  protected void initViews() {
    setSupportActionBar( binding.toolbar );
    ActionBar actionBar = getSupportActionBar( );
    if( actionBar != null ) {
      actionBar.setDisplayHomeAsUpEnabled( true );
      actionBar.setHomeButtonEnabled( true );
      // The up arrow only finishes this activity, so the user returns to whichever screen opened
      // it.
      binding.toolbar.setNavigationOnClickListener( view -> {
        finish( );
      });
    }

    binding.contentGlossary.webView.getSettings().setJavaScriptEnabled(true);

    String url = getString( R.string.app_help_url );
    binding.contentGlossary.webView.loadUrl( url );
    binding.contentGlossary.webView.setWebViewClient( new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Each link followed in the page loads into this same web view, and returning true marks
        // the load as handled here.
        view.loadUrl(url);
        return true;
      }
    });
  }

  @Override
  protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    // The binding must exist before initViews, which reads its toolbar and web view.
    binding = ActivityGlossaryBinding.inflate( getLayoutInflater() );
    initViews( );
    setContentView( binding.getRoot() );
  }
}
