/*
 * Fields for the activity_upgrade layout: the LinearLayout root, a toolbar and two buttons.
 * inflate builds the layout, attaches it to a parent only when asked to, and passes it to bind.
 * bind checks restoreButton, toolbar and upgradeButton in that order and throws
 * NullPointerException with the name of the first id that has no view.
 */
package com.welbelia.sunalarm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.welbelia.sunalarm.R;

public final class ActivityUpgradeBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button restoreButton;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final Button upgradeButton;

  private ActivityUpgradeBinding(@NonNull LinearLayout rootView, @NonNull Button restoreButton,
      @NonNull Toolbar toolbar, @NonNull Button upgradeButton) {
    this.rootView = rootView;
    this.restoreButton = restoreButton;
    this.toolbar = toolbar;
    this.upgradeButton = upgradeButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUpgradeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUpgradeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given so the root gets matching layout params, but adding it is left to addView
    // below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_upgrade, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUpgradeBinding bind(@NonNull View rootView) {
    int id;
    // Leaving this labeled block by break is the only way to reach the exception; a full set of
    // views returns from inside it.
    missingId: {
      id = R.id.restoreButton;
      // findChildViewById searches below the root, so the root itself never matches these ids.
      Button restoreButton = ViewBindings.findChildViewById(rootView, id);
      if (restoreButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.upgradeButton;
      Button upgradeButton = ViewBindings.findChildViewById(rootView, id);
      if (upgradeButton == null) {
        break missingId;
      }

      // rootView has to be a LinearLayout, or this cast throws ClassCastException.
      return new ActivityUpgradeBinding((LinearLayout) rootView, restoreButton, toolbar,
          upgradeButton);
    }
    // getResourceName turns the int id that failed into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
