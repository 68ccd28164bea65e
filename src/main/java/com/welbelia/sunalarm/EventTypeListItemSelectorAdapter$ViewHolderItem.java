package com.welbelia.sunalarm;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

class EventTypeListItemSelectorAdapter$ViewHolderItem extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final TextView itemTitle;
    private final RadioButton itemSelected;
    private final EventTypeListItemSelectorAdapter$ViewHolderItem$IViewHolderClicks listener;

    EventTypeListItemSelectorAdapter$ViewHolderItem(View itemView, EventTypeListItemSelectorAdapter$ViewHolderItem$IViewHolderClicks listener) {
        super(itemView);
        this.listener = listener;
        itemTitle = itemView.findViewById(R.id.text_title);
        itemSelected = itemView.findViewById(R.id.radio_item_selected);
        itemView.setClickable(true);
        itemView.setOnClickListener(this);
    }

    static TextView getItemTitle(EventTypeListItemSelectorAdapter$ViewHolderItem holder) {
        return holder.itemTitle;
    }

    static RadioButton getItemSelected(EventTypeListItemSelectorAdapter$ViewHolderItem holder) {
        return holder.itemSelected;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View view) {
        int oldPosition = getBindingAdapterPosition();
        listener.onItemClicked(oldPosition);
    }
}
