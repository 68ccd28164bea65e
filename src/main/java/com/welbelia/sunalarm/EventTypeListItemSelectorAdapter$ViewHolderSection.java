package com.welbelia.sunalarm;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

class EventTypeListItemSelectorAdapter$ViewHolderSection extends RecyclerView.ViewHolder {
    final TextView sectionTitle;  // section title
    final LinearLayout sectionLayout;  // container view

    EventTypeListItemSelectorAdapter$ViewHolderSection(View view) {
        super(view);
        sectionLayout = view.findViewById(R.id.section_header);
        sectionTitle = view.findViewById(R.id.section_title);
    }

}
