package com.welbelia.sunalarm;

interface EventTypeListItemSelectorAdapter$ViewHolderItem$IViewHolderClicks {

    /**
     * Notifies callback of selection.
     *
     * @param position index of item selected.
     */
    void onItemClicked(int position);
}
