/*
 * Wraps the nav_header_main layout's root LinearLayout and its app-name TextView so callers reach
 * both as fields. inflate builds the view tree and passes its root to bind. bind throws a
 * NullPointerException naming the missing id when the text view is not found under that root.
 */
package com.welbelia.sunalarm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.welbelia.sunalarm.R;

public final class NavHeaderMainBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView navHeaderAppName;

    private NavHeaderMainBinding(@NonNull LinearLayout rootView, @NonNull TextView navHeaderAppName) {
        this.rootView = rootView;
        this.navHeaderAppName = navHeaderAppName;
    }

    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static NavHeaderMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NavHeaderMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Attachment is done by addView below rather than by the inflater, so parent must be
        // non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.nav_header_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NavHeaderMainBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            TextView navHeaderAppName = ViewBindings.findChildViewById(rootView, R.id.nav_header_app_name);
            if (navHeaderAppName != null) {
                // The cast holds only if the layout root is a LinearLayout; otherwise a
                // ClassCastException is thrown.
                return new NavHeaderMainBinding((LinearLayout) rootView, navHeaderAppName);
            }
            // With a single required view, id is set only after its lookup fails, so it is read
            // only on the error path.
            id = R.id.nav_header_app_name;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
