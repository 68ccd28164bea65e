/*
 * Wraps the content_glossary layout, whose root view is itself a WebView, so callers reach it
 * through a typed field. inflate builds the view and passes it to bind, which casts it and wraps
 * it.
 */
package com.welbelia.sunalarm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welbelia.sunalarm.R;

public final class ContentGlossaryBinding {
  @NonNull
  private final WebView rootView;

  @NonNull
  public final WebView webView;

  private ContentGlossaryBinding(@NonNull WebView rootView, @NonNull WebView webView) {
    this.rootView = rootView;
    this.webView = webView;
  }

  @NonNull
  public WebView getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentGlossaryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentGlossaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false so that parent only supplies layout parameters. Attaching
    // is done explicitly below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.content_glossary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentGlossaryBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is the only view, so webView and rootView are the same object. A root that is not a
    // WebView fails here with ClassCastException.
    WebView webView = (WebView) rootView;

    return new ContentGlossaryBinding((WebView) rootView, webView);
  }
}
