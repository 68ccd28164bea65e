package com.welbelia.sunalarm;

interface AlarmListItemSelectorAdapter$ViewHolder$IViewHolderClicks {
    void onItemClicked(int position);
}
