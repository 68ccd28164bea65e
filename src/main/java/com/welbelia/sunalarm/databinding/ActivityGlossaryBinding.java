/*
 * References to the views of the activity_glossary layout: its LinearLayout root, the toolbar and
 * a nested binding for the included glossary content. Both inflate overloads create the layout and
 * hand it to bind. bind looks up each required child by id and throws NullPointerException naming
 * the first one it cannot find.
 */
package com.welbelia.sunalarm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.welbelia.sunalarm.R;

public final class ActivityGlossaryBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ContentGlossaryBinding contentGlossary;

  @NonNull
  public final Toolbar toolbar;

  private ActivityGlossaryBinding(@NonNull LinearLayout rootView,
      @NonNull ContentGlossaryBinding contentGlossary, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.contentGlossary = contentGlossary;
    this.toolbar = toolbar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGlossaryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGlossaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with parent but not attached, so the parent only supplies layout params; attaching
    // is done by addView. parent must not be null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_glossary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGlossaryBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block while id still holds the missing view's id, which
    // the message below turns into a resource name.
    missingId: {
      id = R.id.content_glossary;
      View contentGlossary = ViewBindings.findChildViewById(rootView, id);
      if (contentGlossary == null) {
        break missingId;
      }
      // The included view is bound by its own binding class, which checks that view's children.
      ContentGlossaryBinding binding_contentGlossary = ContentGlossaryBinding.bind(contentGlossary);

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires rootView to be a LinearLayout.
      return new ActivityGlossaryBinding((LinearLayout) rootView, binding_contentGlossary, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
