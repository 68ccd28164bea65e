/*
 * Holds typed references to the views of the about screen, so callers can reach them without
 * repeated lookups. inflate builds R.layout.fragment_about and hands its root to bind. bind finds
 * every required child by id before it builds the binding. getRoot returns the scroll-view root
 * that the screen shows. If any child is absent, bind throws rather than returning a partial
 * binding.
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
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.welbelia.sunalarm.R;

public final class FragmentAboutBinding {
  /**
   * Root of the inflated layout, kept private and exposed only through getRoot.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView appVersion;

  @NonNull
  public final TextView copyRight;

  @NonNull
  public final TextView emailFeedback;

  @NonNull
  public final Button restoreButton;

  /**
   * Typed as plain View, since only its presence and visibility need a reference.
   */
  @NonNull
  public final View reviewAppSeparator;

  @NonNull
  public final TextView reviewAppText;

  @NonNull
  public final Button upgradeButton;

  @NonNull
  public final LinearLayout upgradeLinearLayout;

  @NonNull
  public final TextView upgradeMessage;

  /**
   * Private, so instances come only from bind, after every child has been found.
   */
  private FragmentAboutBinding(@NonNull NestedScrollView rootView, @NonNull TextView appVersion,
      @NonNull TextView copyRight, @NonNull TextView emailFeedback, @NonNull Button restoreButton,
      @NonNull View reviewAppSeparator, @NonNull TextView reviewAppText,
      @NonNull Button upgradeButton, @NonNull LinearLayout upgradeLinearLayout,
      @NonNull TextView upgradeMessage) {
    this.rootView = rootView;
    this.appVersion = appVersion;
    this.copyRight = copyRight;
    this.emailFeedback = emailFeedback;
    this.restoreButton = restoreButton;
    this.reviewAppSeparator = reviewAppSeparator;
    this.reviewAppText = reviewAppText;
    this.upgradeButton = upgradeButton;
    this.upgradeLinearLayout = upgradeLinearLayout;
    this.upgradeMessage = upgradeMessage;
  }

  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the layout is not attached and its root layout params are not
    // resolved against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false and adds the view by hand below; when
    // attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.fragment_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAboutBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before the lookup, so a break leaves id naming the first view not
    // found; for example, a missing copy_right view exits with id equal to R.id.copy_right.
    missingId: {
      id = R.id.app_version;
      TextView appVersion = ViewBindings.findChildViewById(rootView, id);
      if (appVersion == null) {
        break missingId;
      }

      id = R.id.copy_right;
      TextView copyRight = ViewBindings.findChildViewById(rootView, id);
      if (copyRight == null) {
        break missingId;
      }

      id = R.id.email_feedback;
      TextView emailFeedback = ViewBindings.findChildViewById(rootView, id);
      if (emailFeedback == null) {
        break missingId;
      }

      id = R.id.restoreButton;
      Button restoreButton = ViewBindings.findChildViewById(rootView, id);
      if (restoreButton == null) {
        break missingId;
      }

      id = R.id.review_app_separator;
      View reviewAppSeparator = ViewBindings.findChildViewById(rootView, id);
      if (reviewAppSeparator == null) {
        break missingId;
      }

      id = R.id.review_app_text;
      TextView reviewAppText = ViewBindings.findChildViewById(rootView, id);
      if (reviewAppText == null) {
        break missingId;
      }

      id = R.id.upgradeButton;
      Button upgradeButton = ViewBindings.findChildViewById(rootView, id);
      if (upgradeButton == null) {
        break missingId;
      }

      id = R.id.upgradeLinearLayout;
      LinearLayout upgradeLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (upgradeLinearLayout == null) {
        break missingId;
      }

      id = R.id.upgradeMessage;
      TextView upgradeMessage = ViewBindings.findChildViewById(rootView, id);
      if (upgradeMessage == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a NestedScrollView, otherwise a
      // ClassCastException is thrown here.
      return new FragmentAboutBinding((NestedScrollView) rootView, appVersion, copyRight,
          emailFeedback, restoreButton, reviewAppSeparator, reviewAppText, upgradeButton,
          upgradeLinearLayout, upgradeMessage);
    }
    // Turns the numeric id into its resource name, in package:type/entry form, so the error names
    // the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
