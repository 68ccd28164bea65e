package com.welbelia.sunalarm;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.welbelia.sunalarm.model.AlarmDefinition;
import com.welbelia.sunalarm.model.AlarmDefinitionManager;
import com.welbelia.sunalarm.model.AlarmScheduler;
import com.welbelia.sunalarm.model.DataModel;
import com.welbelia.sunalarm.model.ScheduledAlarm;

class AlarmListItemSelectorAdapter$ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    final AlarmListItemSelectorAdapter adapter;
    final SwitchCompat activeSwitch;
    final LinearLayout cell;
    final TextView deletedTextView;
    final TextView eventValue;
    private final AlarmListItemSelectorAdapter$ViewHolder$IViewHolderClicks listener;
    final TextView name;
    final TextView nextAlarmValue;
    final ImageButton removeButton;
    final CompoundButton.OnCheckedChangeListener switchCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean forcedSwitchState) {
            int bindingAdapterPosition = getBindingAdapterPosition();
            if (bindingAdapterPosition == -1) {
                return;
            }
            AlarmDefinition alarmDefinition = AlarmDefinitionManager.getAlarmDefinitions().get(bindingAdapterPosition);
            if (forcedSwitchState == alarmDefinition.isActive()) {
                return;
            }
            alarmDefinition.setActive(forcedSwitchState);
            alarmDefinition.save();
            if (forcedSwitchState) {
                ScheduledAlarm nextEvent = AlarmScheduler.getAlarmScheduler().scheduleAlarm(alarmDefinition);
                if (nextEvent == null) {
                    // Switch back to off state
                    alarmDefinition.setActive(false);
                    alarmDefinition.save();
                    button.setChecked(false);
                } else {
                    nextAlarmValue.setText(DataModel.getDataModel().formatDateTime(nextEvent.getAlarmMillis()));
                }
            } else {
                AlarmScheduler.getAlarmScheduler().clearAllAlarms(alarmDefinition);
                nextAlarmValue.setText("-");
            }
            AlarmDefinitionManager.sortAlarmDefinitionList();
            adapter.notifyItemChanged(bindingAdapterPosition);
        }
    };
    final Button undoButton;

    AlarmListItemSelectorAdapter$ViewHolder(View itemView, AlarmListItemSelectorAdapter adapter, AlarmListItemSelectorAdapter$ViewHolder$IViewHolderClicks listener) {
        super(itemView);
        this.adapter = adapter;
        this.listener = listener;
        this.name = (TextView)itemView.findViewById(2131427566);
        this.removeButton = (ImageButton)itemView.findViewById(2131427853);
        this.activeSwitch = (SwitchCompat)itemView.findViewById(2131427402);
        this.eventValue = (TextView)itemView.findViewById(2131427571);
        this.nextAlarmValue = (TextView)itemView.findViewById(2131427757);
        this.cell = (LinearLayout)itemView.findViewById(2131427472);
        this.undoButton = (Button)itemView.findViewById(2131428007);
        this.deletedTextView = (TextView)itemView.findViewById(2131427517);
        itemView.setClickable(true);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int position = getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        this.listener.onItemClicked(position);
    }
}
