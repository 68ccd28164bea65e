/*
 * Wraps the imprint fragment layout, a linear root holding one text view, and exposes that text
 * view as a field. inflate builds the tree and hands it to bind, which looks up the child and
 * throws if it is absent. getRoot returns the root view for a fragment to hand back.
 */
package com.welbelia.privacymanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.welbelia.privacymanager.R;

public final class FragmentAboutImprintBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView imprintText;

  @NonNull
  public static FragmentAboutImprintBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAboutImprintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_about_imprint, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  private FragmentAboutImprintBinding(@NonNull LinearLayout rootView,
      @NonNull TextView imprintText) {
    this.rootView = rootView;
    this.imprintText = imprintText;
  }

  @NonNull
  public static FragmentAboutImprintBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets a failed lookup break out to the shared error path. There the
    // resource name of the last ID tried goes into the NullPointerException message.
    missingId: {
      id = R.id.imprintText;
      TextView imprintText = ViewBindings.findChildViewById(rootView, id);
      if (imprintText == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; any other root type throws
      // ClassCastException here.
      return new FragmentAboutImprintBinding((LinearLayout) rootView, imprintText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
