/*
 * Binds the privacy fragment layout: a linear root holding a checked text view, the layout around
 * it, a web view and a plain view. bind resolves the four children in a fixed order and stops at
 * the first one it cannot find. So only one missing ID is reported, even when several are absent.
 * Both inflate overloads end in bind, and the resulting fields stay fixed for the binding's life.
 */
package com.welbelia.privacymanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.welbelia.privacymanager.R;

public final class FragmentAboutPrivacyBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckedTextView acceptedCheckbox;

  @NonNull
  public final LinearLayout acceptedLayout;

  @NonNull
  public final WebView privacyWebView;

  @NonNull
  public final View view;

  @NonNull
  public static FragmentAboutPrivacyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAboutPrivacyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the addView step below so that bind receives the inflated root itself
    // rather than the parent.
    View root = inflater.inflate(R.layout.fragment_about_privacy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  private FragmentAboutPrivacyBinding(@NonNull LinearLayout rootView,
      @NonNull CheckedTextView acceptedCheckbox, @NonNull LinearLayout acceptedLayout,
      @NonNull WebView privacyWebView, @NonNull View view) {
    this.rootView = rootView;
    this.acceptedCheckbox = acceptedCheckbox;
    this.acceptedLayout = acceptedLayout;
    this.privacyWebView = privacyWebView;
    this.view = view;
  }

  @NonNull
  public static FragmentAboutPrivacyBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so after a break it names the child that was missing.
    // For example, it names acceptedLayout when the checkbox was found but that layout was not.
    missingId: {
      id = R.id.acceptedCheckbox;
      CheckedTextView acceptedCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (acceptedCheckbox == null) {
        break missingId;
      }

      id = R.id.acceptedLayout;
      LinearLayout acceptedLayout = ViewBindings.findChildViewById(rootView, id);
      if (acceptedLayout == null) {
        break missingId;
      }

      id = R.id.privacyWebView;
      WebView privacyWebView = ViewBindings.findChildViewById(rootView, id);
      if (privacyWebView == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      return new FragmentAboutPrivacyBinding((LinearLayout) rootView, acceptedCheckbox,
          acceptedLayout, privacyWebView, view);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
