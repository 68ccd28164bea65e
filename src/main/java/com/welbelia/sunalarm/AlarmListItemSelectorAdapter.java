/*
 * Backs a RecyclerView list of alarm definitions. It reads rows by position from
 * AlarmDefinitionManager.getAlarmDefinitions() and takes the row count from DataModel. Deleting a
 * row takes two steps: the remove button marks the definition as pending, and the row is redrawn
 * red with an undo button. A Runnable posted to the handler then calls remove() after the timeout,
 * and undo cancels that Runnable and clears the mark. commitAllPendingRemovals() performs every
 * pending deletion at once, while the per-row switch saves the active flag, schedules or clears
 * alarms and re-sorts the list.
 */
package com.welbelia.sunalarm;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SwitchCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welbelia.sunalarm.model.AlarmDefinition;
import com.welbelia.sunalarm.model.AlarmDefinition.NotificationSoundType;
import com.welbelia.sunalarm.model.AlarmDefinitionFormatter;
import com.welbelia.sunalarm.model.AlarmDefinitionManager;
import com.welbelia.sunalarm.model.AlarmScheduler;
import com.welbelia.sunalarm.model.DataModel;
import com.welbelia.sunalarm.model.ScheduledAlarm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class AlarmListItemSelectorAdapter extends RecyclerView.Adapter<AlarmListItemSelectorAdapter.ViewHolder> implements Filterable {
    /**
     * Delay in milliseconds between marking a row and the posted remove() call, so undo must be
     * pressed within it.
     */
    private static final int PENDING_REMOVAL_TIMEOUT = 3000;
    private static final String TAG = "AlarmListItemSelectorAdapter";
    /**
     * Static, so every adapter instance shares it: the card color a row had before it first turned
     * red, used to restore a row after undo; it stays -1 until a pending row has been bound.
     */
    private static int defaultCardBackgroundColor = -1;
    private final Context context;

    /**
     * The no-argument Handler uses the looper of the thread that builds the adapter, so delayed
     * removals run on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Definitions currently marked for deletion; pendingRemoval() checks contains() before adding,
     * so a definition appears at most once.
     */
    private final List<AlarmDefinition> itemsPendingRemoval = new ArrayList<>();
    /**
     * Keeps each posted removal Runnable by definition so undo and commitAllPendingRemovals() can
     * cancel it with removeCallbacks.
     */
    private final HashMap<AlarmDefinition, Runnable> pendingRunnables = new HashMap<>();

    @Override
    public Filter getFilter() {
        return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The click callback looks the definition up by the clicked position and does nothing for
        // a row that is pending removal, so a row showing undo never opens the editor.
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.alarm_list_item, viewGroup, false), this, position -> {
            AlarmDefinition definition = AlarmDefinitionManager.getAlarmDefinitions().get(position);
            if (definition == null || this.itemsPendingRemoval.contains(definition)) {
                return;
            }
            Intent editIntent = new Intent(this.context, EditAlarmActivity.class);
            editIntent.putExtra("id", definition.getId());
            this.context.startActivity(editIntent);
        });
    }

    @Override
    public int getItemCount() {
        // Bind and id lookups index AlarmDefinitionManager's list with positions below this count,
        // so the count must not exceed that list's size.
        return DataModel.getDataModel().getSunEventAlarmCount();
    }

    @Override
    public long getItemId(int position) {
        // Stable ids come from the definition id, and a null entry yields NO_ID; every call is
        // also logged to Crashlytics.
        AlarmDefinition alarmDefinition = AlarmDefinitionManager.getAlarmDefinitions().get(position);
        long id;
        if (alarmDefinition != null) {
            id = alarmDefinition.getId();
            FirebaseCrashlytics.getInstance().log("AlarmListItemSelectorAdapter::getItemId(): position = " + position + " id = " + id);
            return id;
        } else {
            FirebaseCrashlytics.getInstance().log("AlarmListItemSelectorAdapter::getItemId(): position = " + position + " no alarm definition found -> NO_ID");
            return RecyclerView.NO_ID;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        AlarmDefinition alarmDefinition = AlarmDefinitionManager.getAlarmDefinitions().get(i);
        viewHolder.name.setText(alarmDefinition.getName());
        // Reads the holder's current position at click time instead of the bound index i, since
        // positions shift after removals and sorting.
        viewHolder.removeButton.setOnClickListener(view -> {
            int position = viewHolder.getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                pendingRemoval(position);
            }
        });
        // Detaching the listener before setChecked stops the bind itself from firing the toggle
        // handler on a recycled holder.
        viewHolder.activeSwitch.setOnCheckedChangeListener(null);
        viewHolder.activeSwitch.setChecked(alarmDefinition.isActive());
        viewHolder.activeSwitch.setOnCheckedChangeListener(viewHolder.switchCheckedChangeListener);
        viewHolder.eventValue.setText(AlarmDefinitionFormatter.getAlarmDefinitionFormatter().getEventName(alarmDefinition));
        // The next alarm time is computed only for active definitions; inactive ones, or active
        // ones with no next alarm, show "-".
        if (alarmDefinition.isActive()) {
            ScheduledAlarm nextAlarm = ScheduledAlarm.createScheduledAlarm(alarmDefinition);
            if (nextAlarm != null) {
                viewHolder.nextAlarmValue.setText(DataModel.getDataModel().formatDateTime(nextAlarm.getAlarmMillis()));
            } else {
                viewHolder.nextAlarmValue.setText("-");
            }
            if (alarmDefinition.getNotificationSoundType() == NotificationSoundType.MUSIC) {
                Uri parsedUri = Uri.parse(alarmDefinition.getMusicUriString());
                String scheme = parsedUri.getScheme();
                // The access check runs only for a URI with a non-empty scheme, and the fallback
                // is saved during binding.
                if (scheme != null && !scheme.isEmpty()) {
                    if (!Helpers.checkUri(context, parsedUri)) {
                        // The music uri is not accessible, fall back to the ringtone
                        alarmDefinition.setMusicUriString("NONE");
                        alarmDefinition.setNotificationSoundType(NotificationSoundType.RINGTONE);
                        alarmDefinition.save();
                    }
                }
            }
        } else {
            viewHolder.nextAlarmValue.setText("-");
        }
        // A recycled view may still be red from an earlier pending row, so the current color is
        // read before deciding.
        int cardViewColor = ((CardView) viewHolder.itemView).getCardBackgroundColor().getDefaultColor();
        boolean pendingRemoval = this.itemsPendingRemoval.contains(alarmDefinition);
        int changeBackground = -1;
        if (pendingRemoval) {
            // The default is stored only from a non-red card, so red never overwrites it: a white
            // card marked pending stores white and turns red; after undo the card reads red and
            // takes the stored white.
            if (cardViewColor != Color.RED) {
                defaultCardBackgroundColor = cardViewColor;
            }
            changeBackground = Color.RED;
            viewHolder.cell.setVisibility(View.GONE);
            viewHolder.deletedTextView.setVisibility(View.VISIBLE);
            viewHolder.undoButton.setVisibility(View.VISIBLE);
            // Re-resolves the position and checks bounds at click time, cancels the queued
            // removal, unmarks the definition and redraws the row.
            viewHolder.undoButton.setOnClickListener(view -> {
                int pos = viewHolder.getBindingAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                List<AlarmDefinition> alarmDefinitionList = AlarmDefinitionManager.getAlarmDefinitions();
                if (alarmDefinitionList == null || pos >= alarmDefinitionList.size()) {
                    return;
                }
                AlarmDefinition definition = alarmDefinitionList.get(pos);
                if (definition == null) {
                    return;
                }
                Runnable pendingRunnable = this.pendingRunnables.get(definition);
                this.pendingRunnables.remove(definition);
                if (pendingRunnable != null) {
                    this.handler.removeCallbacks(pendingRunnable);
                }
                this.itemsPendingRemoval.remove(definition);
                notifyItemChanged(pos);
            });
        } else {
            if (cardViewColor == Color.RED) {
                changeBackground = defaultCardBackgroundColor;
            } else {
                changeBackground = cardViewColor;
            }
            viewHolder.cell.setVisibility(View.VISIBLE);
            viewHolder.deletedTextView.setVisibility(View.GONE);
            viewHolder.undoButton.setVisibility(View.GONE);
            viewHolder.undoButton.setOnClickListener(null);
        }
        // An exact class comparison, so a CardView subclass takes the setBackgroundColor branch.
        if (viewHolder.itemView.getClass() == CardView.class) {
            ((CardView) viewHolder.itemView).setCardBackgroundColor(changeBackground);
        } else {
            viewHolder.itemView.setBackgroundColor(changeBackground);
        }
    }


    private void cancelNotification(AlarmDefinition alarmDefinition) {
        NotificationManager notificationManager =
                (NotificationManager) SunAlarmApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null && alarmDefinition != null) {
            // The notification id is the definition id narrowed to int, so id 5 cancels
            // notification 5.
            notificationManager.cancel((int) alarmDefinition.getId().longValue());
        }
    }

    /**
     * Runs from the handler once the timeout has passed. It unmarks the definition and clears its
     * alarms and notification even when the definition is no longer in the list.
     */
    private void remove(AlarmDefinition alarmDefinition) {
        List<AlarmDefinition> alarmDefinitions = AlarmDefinitionManager.getAlarmDefinitions();
        this.itemsPendingRemoval.remove(alarmDefinition);
        AlarmScheduler.getAlarmScheduler().clearAllAlarms(alarmDefinition);
        cancelNotification(alarmDefinition);
        if (alarmDefinitions.contains(alarmDefinition)) {
            AlarmDefinitionManager.remove(alarmDefinition);
            // The index must be taken before the list removal, because indexOf afterwards returns
            // -1.
            int position = alarmDefinitions.indexOf(alarmDefinition);
            alarmDefinitions.remove(alarmDefinition);
            alarmDefinition.delete();
            notifyItemRemoved(position);
        }
    }

    /**
     * Deletes every pending definition immediately and does not notify the adapter about the
     * removed rows.
     */
    void commitAllPendingRemovals() {
        List<AlarmDefinition> alarmDefinitionList = AlarmDefinitionManager.getAlarmDefinitions();
        for (AlarmDefinition def : itemsPendingRemoval) {
            Runnable pendingRunnable = this.pendingRunnables.get(def);
            this.pendingRunnables.remove(def);
            // Cancelling first keeps the queued remove() from running later on an already deleted
            // definition.
            if (pendingRunnable != null) {
                this.handler.removeCallbacks(pendingRunnable);
            }
            AlarmScheduler.getAlarmScheduler().clearAllAlarms(def);
            cancelNotification(def);
            if (alarmDefinitionList.contains(def)) {
                AlarmDefinitionManager.remove(def);
                alarmDefinitionList.remove(def);
                def.delete();
            }
        }
        // Cleared after the loop, since removing from the list while iterating it would throw
        // ConcurrentModificationException.
        this.itemsPendingRemoval.clear();
    }

    boolean isPendingRemoval(int position) {
        AlarmDefinition alarmDefinition = AlarmDefinitionManager.getAlarmDefinitions().get(position);
        return this.itemsPendingRemoval.contains(alarmDefinition);
    }

    void pendingRemoval(int position) {
        AlarmDefinition alarmDefinition = AlarmDefinitionManager.getAlarmDefinitions().get(position);
        // A repeated tap on the same row returns here, so only one Runnable is ever queued per
        // definition.
        if (this.itemsPendingRemoval.contains(alarmDefinition)) {
            return;
        }
        this.itemsPendingRemoval.add(alarmDefinition);
        notifyItemChanged(position);
        Runnable pendingRemovalRunnable = () -> remove(alarmDefinition);
        this.handler.postDelayed(pendingRemovalRunnable, PENDING_REMOVAL_TIMEOUT);
        this.pendingRunnables.put(alarmDefinition, pendingRemovalRunnable);
    }

    AlarmListItemSelectorAdapter(Context context) {
        this.context = context;
        // Stable ids rely on getItemId() returning each definition's own id.
        setHasStableIds(true);
    }

    /**
     * Caches the row's child views and forwards row clicks, as positions, to the adapter's
     * callback.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final AlarmListItemSelectorAdapter adapter;
        final SwitchCompat activeSwitch;
        final LinearLayout cell;
        final TextView deletedTextView;
        final TextView eventValue;
        private final IViewHolderClicks listener;
        final TextView name;
        final TextView nextAlarmValue;
        final ImageButton removeButton;
        final CompoundButton.OnCheckedChangeListener switchCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                int bindingAdapterPosition = getBindingAdapterPosition();
                if (bindingAdapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                AlarmDefinition alarmDefinition = AlarmDefinitionManager.getAlarmDefinitions().get(bindingAdapterPosition);
                // Also absorbs the setChecked(false) call below: it re-enters with false while the
                // definition is already inactive, so it returns here.
                if (isChecked == alarmDefinition.isActive()) {
                    return;
                }
                alarmDefinition.setActive(isChecked);
                alarmDefinition.save();
                if (isChecked) {
                    // A null result means no alarm could be scheduled, so the definition and the
                    // switch are turned back off.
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
                // notifyItemChanged uses the position read before sorting.
                AlarmDefinitionManager.sortAlarmDefinitionList();
                adapter.notifyItemChanged(bindingAdapterPosition);
            }
        };
        final Button undoButton;

        ViewHolder(View itemView, AlarmListItemSelectorAdapter adapter, IViewHolderClicks listener) {
            super(itemView);
            this.adapter = adapter;
            this.listener = listener;
            this.name = itemView.findViewById(R.id.event_name);
            this.removeButton = itemView.findViewById(R.id.remove_button);
            this.activeSwitch = itemView.findViewById(R.id.active_switch);
            this.eventValue = itemView.findViewById(R.id.event_value);
            this.nextAlarmValue = itemView.findViewById(R.id.next_alarm_value);
            this.cell = itemView.findViewById(R.id.cell);
            this.undoButton = itemView.findViewById(R.id.undo_button);
            this.deletedTextView = itemView.findViewById(R.id.deleted_text);
            itemView.setClickable(true);
            // The whole card is clickable; onClick passes the current binding position to the
            // listener and ignores NO_POSITION.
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

        interface IViewHolderClicks {
            void onItemClicked(int position);
        }
    }
}
