/*
 * Wraps the root view of the content_consent layout, either by inflating it, optionally attaching
 * it to a parent, or by binding an already inflated view.
 */
package com.welbelia.privacymanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welbelia.privacymanager.R;

public final class ContentConsentBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public static ContentConsentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.content_consent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  private ContentConsentBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentConsentBinding bind(@NonNull View rootView) {
    // @NonNull is not enforced at runtime, so this check gives null a named exception.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ContentConsentBinding(rootView);
  }
}
