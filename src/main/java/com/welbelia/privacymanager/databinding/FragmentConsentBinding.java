/*
 * Holds the consent fragment's view references: four buttons and two text views under a linear
 * root. bind checks six IDs in the order the fields are declared. It builds the binding only when
 * all six resolve, so a layout lacking any one of them cannot be bound. inflate creates the tree
 * from the layout resource and passes it to bind.
 */
package com.welbelia.privacymanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.welbelia.privacymanager.R;

public final class FragmentConsentBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button consentButton;

  @NonNull
  public final TextView consentMsg;

  @NonNull
  public final Button noThanksButton;

  @NonNull
  public final Button showPrivacyPolicyButton;

  @NonNull
  public final TextView textView;

  @NonNull
  public final Button upgradeProButton;

  @NonNull
  public static FragmentConsentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets inflation read parent-specific layout
    // parameters without adding the view. The separate addView attaches it only when asked, and
    // then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_consent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  private FragmentConsentBinding(@NonNull LinearLayout rootView, @NonNull Button consentButton,
      @NonNull TextView consentMsg, @NonNull Button noThanksButton,
      @NonNull Button showPrivacyPolicyButton, @NonNull TextView textView,
      @NonNull Button upgradeProButton) {
    this.rootView = rootView;
    this.consentButton = consentButton;
    this.consentMsg = consentMsg;
    this.noThanksButton = noThanksButton;
    this.showPrivacyPolicyButton = showPrivacyPolicyButton;
    this.textView = textView;
    this.upgradeProButton = upgradeProButton;
  }

  @NonNull
  public static FragmentConsentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in field order, and the first null breaks to the error path with id still
      // holding that child's ID. For example, if consentButton and consentMsg resolve but
      // noThanksButton does not, the message names noThanksButton's resource.
      id = R.id.consentButton;
      Button consentButton = ViewBindings.findChildViewById(rootView, id);
      if (consentButton == null) {
        break missingId;
      }

      id = R.id.consentMsg;
      TextView consentMsg = ViewBindings.findChildViewById(rootView, id);
      if (consentMsg == null) {
        break missingId;
      }

      id = R.id.noThanksButton;
      Button noThanksButton = ViewBindings.findChildViewById(rootView, id);
      if (noThanksButton == null) {
        break missingId;
      }

      id = R.id.showPrivacyPolicyButton;
      Button showPrivacyPolicyButton = ViewBindings.findChildViewById(rootView, id);
      if (showPrivacyPolicyButton == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.upgradeProButton;
      Button upgradeProButton = ViewBindings.findChildViewById(rootView, id);
      if (upgradeProButton == null) {
        break missingId;
      }

      return new FragmentConsentBinding((LinearLayout) rootView, consentButton, consentMsg,
          noThanksButton, showPrivacyPolicyButton, textView, upgradeProButton);
    }
    // getResourceName turns the integer ID into its package-qualified name, so the message is
    // readable instead of a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
