/*
 * Binds the free_version_overlay layout: a limit TextView and cancel and upgrade Buttons inside a
 * LinearLayout root, which is also exposed as freeVersionOverlay. It can be inflated on its own,
 * or bind can be called on a view already inside another layout, as FragmentSelectEventTypeBinding
 * does. bind checks app_limit, cancelButton and upgradeButton in that order and throws a
 * NullPointerException naming the first one that is missing.
 */
package com.welbelia.sunalarm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.welbelia.sunalarm.R;

public final class FreeVersionOverlayBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView appLimit;

  @NonNull
  public final Button cancelButton;

  /**
   * The same object as getRoot; it is obtained by casting the root in bind, not by looking up an
   * ID.
   */
  @NonNull
  public final LinearLayout freeVersionOverlay;

  @NonNull
  public final Button upgradeButton;

  private FreeVersionOverlayBinding(@NonNull LinearLayout rootView, @NonNull TextView appLimit,
      @NonNull Button cancelButton, @NonNull LinearLayout freeVersionOverlay,
      @NonNull Button upgradeButton) {
    this.rootView = rootView;
    this.appLimit = appLimit;
    this.cancelButton = cancelButton;
    this.freeVersionOverlay = freeVersionOverlay;
    this.upgradeButton = upgradeButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FreeVersionOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FreeVersionOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout params only; attachment happens through addView and needs a non-null
    // parent when the flag is true.
    View root = inflater.inflate(R.layout.free_version_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FreeVersionOverlayBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so if cancelButton is missing, id still equals
    // R.id.cancelButton when the block is left.
    missingId: {
      id = R.id.app_limit;
      TextView appLimit = ViewBindings.findChildViewById(rootView, id);
      if (appLimit == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      // This cast falls between the lookups and does not touch id; a root that is not a
      // LinearLayout throws ClassCastException instead of the missing-ID message.
      LinearLayout freeVersionOverlay = (LinearLayout) rootView;

      id = R.id.upgradeButton;
      Button upgradeButton = ViewBindings.findChildViewById(rootView, id);
      if (upgradeButton == null) {
        break missingId;
      }

      return new FreeVersionOverlayBinding((LinearLayout) rootView, appLimit, cancelButton,
          freeVersionOverlay, upgradeButton);
    }
    // getResourceName resolves the failed ID through the root's resources to build the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
