/*
 * Wraps the fragment_credits layout and exposes only its root LinearLayout, because this binding
 * records no child views. The inflate overloads build the view and route it through bind, which
 * only checks for null and casts.
 */
package com.welbelia.sunalarm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welbelia.sunalarm.R;

public final class FragmentCreditsBinding {
  @NonNull
  private final LinearLayout rootView;

  private FragmentCreditsBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCreditsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCreditsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params while attachment is off; adding happens through addView
    // afterwards and needs a non-null parent when the flag is true.
    View root = inflater.inflate(R.layout.fragment_credits, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCreditsBinding bind(@NonNull View rootView) {
    // With no child lookups, this explicit test is the only check; a null argument throws
    // NullPointerException with the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the inflated root is not a LinearLayout.
    return new FragmentCreditsBinding((LinearLayout) rootView);
  }
}
