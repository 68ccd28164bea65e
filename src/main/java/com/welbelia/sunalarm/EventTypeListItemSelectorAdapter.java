/*
 * Drives a RecyclerView list in which the user picks an alarm's event type: names from the
 * eventArray resource are laid out in three sections, each after a header row, and the checked
 * radio button follows selectedPosition. Tapping an item selects it and then opens an altitude
 * dialog, opens a time picker, or returns at once. Every path ends in goBack, which hands back the
 * chosen type with the current altitude and time of day as the activity result, unless a Pro-only
 * type is picked without the Pro version.
 */
package com.welbelia.sunalarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RadioButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welbelia.sunalarm.model.AlarmDefinition.AlarmEventType;
import com.welbelia.sunalarm.model.DataModel;

class EventTypeListItemSelectorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private static final String TAG = "EventTypeListItemAdapter";

    private final Context context;

    private final String[] eventTypes;
    /**
     * Static, so all adapter instances share it; it holds the row position of the checked item,
     * not the event type index, and is recomputed in the constructor and on each selection.
     */
    private static int selectedPosition = 1;

    /**
     * Altitude in degrees, changed only by the dialog and only within -90 to 90; goBack writes it
     * and timeOfDay, in fractional hours, into the result intent.
     */
    private double altitude;
    private double timeOfDay;
    private final SelectEventTypeFragment.ShowUpgradeOverlayInterface showUpgradeOverlayInterface;
    private AlarmEventType selectedEventType;

    EventTypeListItemSelectorAdapter(
            Context context,
            AlarmEventType selectedEventType,
            double altitude,
            double timeOfDay,
            SelectEventTypeFragment.ShowUpgradeOverlayInterface showUpgradeOverlayInterface) {
        this.context = context;
        this.altitude = altitude;
        this.timeOfDay = timeOfDay;
        this.showUpgradeOverlayInterface = showUpgradeOverlayInterface;
        this.selectedEventType = selectedEventType;
        // Turns the event type index into a row position by adding the headers in front of it;
        // getSectionOffset reads the field assigned just above, so that assignment must come
        // first.
        selectedPosition = AlarmEventType.getIndex(selectedEventType);
        selectedPosition += getSectionOffset(selectedEventType);
        setHasStableIds(true);
        eventTypes = context.getResources().getStringArray(R.array.eventArray);
    }

    /**
     * Reacts on update of alarm event type selected in menu.
     *
     * @param selectedEventType the event type selected by the alarm.
     */
    public void setSelectedEventType(AlarmEventType selectedEventType) {
        // Redraws the previously checked row before the position moves, so its radio button
        // clears, and redraws the new row afterwards.
        notifyItemChanged(selectedPosition);
        this.selectedEventType = selectedEventType;
        selectedPosition = AlarmEventType.getIndex(selectedEventType);
        selectedPosition += getSectionOffset(selectedEventType);
        notifyItemChanged(selectedPosition);
    }

    /**
     * Header rows sit at position 0, right after the last sun event, and second to last; for
     * example, with 4 sun events and 7 array entries the 10 rows have headers at 0, 5 and 8.
     */
    private boolean isSectionHeader(int position) {
        return (position == 0) ||
                (position == AlarmEventType.getSunEventCount() + 1) ||
                (position == getItemCount() - 2);
    }

    /**
     * Also true for position 0, so it is used only on item rows or, as in getSectionHeaderId,
     * where the first header should count as a sun row.
     */
    private boolean isSunEvent(int position) {
        return position <= AlarmEventType.getSunEventCount();
    }

    /**
     * Takes the offset from the selectedEventType field rather than from the argument, so it must
     * run only after that field is set; non-sun types other than TIME_OF_DAY get 2, and
     * TIME_OF_DAY gets 3, placing it behind the third header.
     */
    private int getSectionOffset(AlarmEventType eventType) {
        if (AlarmEventType.isSunEvent(selectedEventType)) {
            return 1;
        }
        if(selectedEventType != AlarmEventType.TIME_OF_DAY)
        {
            return 2;
        }
        return 3;
    }

    /**
     * Row-based counterpart: in the 10-row example, position 3 maps to index 2, position 6 to
     * index 4 and the last position, 9, to index 6.
     */
    private int getSectionOffset(int position) {
        if (isSunEvent(position)) {
            return 1;
        }
        if (position != getItemCount() - 1) {
            // Items of the second section follow two section headers.
            return 2;
        }
        // The last item follows the third section header.
        return 3;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? 0 : 1;
    }

    /*
     * Three section header rows in addition to the event type rows.
     */
    @Override
    public int getItemCount() {
        return eventTypes.length + 3;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isSectionHeader(position)) {
            ViewHolderSection sectionHolder = (ViewHolderSection) holder;
            sectionHolder.sectionTitle.setText(getSectionHeaderId(position));
            if (position > 0) {
                // Every header except the first gets a 10 dp top margin to set it apart from the
                // rows above.
                int marginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, context.getResources().getDisplayMetrics());
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) sectionHolder.sectionLayout.getLayoutParams();
                lp.topMargin = marginTop;
                sectionHolder.sectionLayout.setLayoutParams(lp);
            }
        } else {
            ViewHolderItem itemHolder = (ViewHolderItem) holder;
            int offset = getSectionOffset(position);
            int eventTypeIndex = position - offset;
            String eventTypeStr = eventTypes[eventTypeIndex];
            // Rows outside the sun section are marked as Pro while the Pro version is not active.
            boolean needshowUpgradeOverlay = !isSunEvent(position) &&
                    !DataModel.getDataModel().isProVersion();
            if (needshowUpgradeOverlay) {
                eventTypeStr += " (Pro)";
            }
            itemHolder.itemTitle.setText(eventTypeStr);
            RadioButton radioButton = itemHolder.itemSelected;
            boolean checked = (selectedPosition == position);
            radioButton.setChecked(checked);
            AlarmEventType eventType = AlarmEventType.values()[eventTypeIndex];
            if (isSunEvent(position)) {
                // An altitude below -90 leaves the plain array title; otherwise the title shows
                // the current altitude.
                if (((eventType == AlarmEventType.ALTITUDE_MORNING) || (eventType == AlarmEventType.ALTITUDE_EVENING)) &&
                        (altitude >= -90.0)) {
                    // Add and use altitude for sun altitude events.
                    int resId = (eventType == AlarmEventType.ALTITUDE_MORNING) ?
                            R.string.altitudeMorningFormat :
                            R.string.altitudeEveningFormat;
                    eventTypeStr = String.format(context.getString(resId), altitude);
                    itemHolder.itemTitle.setText(eventTypeStr);
                }
            } else if(eventType == AlarmEventType.TIME_OF_DAY)
            {
                // Replaces the whole title, including any Pro suffix added above.
                eventTypeStr = SunAlarmApp.getContext().getResources().getString(R.string.time_of_day);
                itemHolder.itemTitle.setText(eventTypeStr);
            }
        }
    }

    public double getAltitude() {
        return altitude;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        switch (viewType) {
            case 0:
                view = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.event_type_section_item, parent, false);
                holder = new ViewHolderSection(view);
                break;
            case 1:
                view = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.event_type_list_item, parent, false);
                // Selection handler: redraws the old and new rows, derives the event type from the
                // clicked position, then opens the matching input or returns at once.
                holder = new ViewHolderItem(view, (int position) -> {
                    notifyItemChanged(selectedPosition);
                    // The previous position is kept so that a cancelled altitude dialog can
                    // restore it.
                    int savedSelectedPosition = selectedPosition;
                    selectedPosition = position;
                    notifyItemChanged(selectedPosition);

                    int offset = getSectionOffset(selectedPosition);
                    int eventTypeIndex = selectedPosition - offset;
                    selectedEventType = AlarmEventType.values()[eventTypeIndex];
                    if (selectedEventType != null) {
                        switch (selectedEventType) {
                            case ALTITUDE_MORNING:
                            case ALTITUDE_EVENING:
                                enterAltitude(selectedEventType, savedSelectedPosition);
                                break;
                            case TIME_OF_DAY:
                                enterTimeOfDay(selectedEventType);
                                break;
                            default:
                                goBack(selectedEventType);
                        }
                    }
                });
                break;
            default:
                throw new IllegalArgumentException();
        }
        return holder;
    }

    public AlarmEventType getSelectedEventType() {
        return this.selectedEventType;
    }

    private void enterAltitude(AlarmEventType eventType, int savedSelectedPosition) {
        // The adapter's context must be an Activity, or this cast throws a ClassCastException.
        Activity activity = (Activity) context;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(R.string.enter_altitude);

        // Get resource of type ViewGroup for layout inflater below.
        View resourceView = activity.findViewById(android.R.id.content);
        // The content view is passed as parent only to resolve layout parameters; attachToRoot is
        // false, so the dialog takes ownership of the view.
        final View alarmAltitudeDialog = LayoutInflater.from(context).inflate(R.layout.dialog_input_altitude, (ViewGroup) resourceView, false);

        final EditText altitudeText =  alarmAltitudeDialog.findViewById(R.id.altitude_text);
        altitudeText.setText(String.valueOf(altitude));
        alertDialogBuilder.setView(alarmAltitudeDialog);

        alertDialogBuilder
                .setPositiveButton(R.string.ok_button, (dialog, which) -> {
                    // get user input and set it to result
                    try {
                        // A value from -90 to 90 replaces the altitude, while anything out of
                        // range or unparsable keeps the previous value, and goBack runs either
                        // way; for example, entering 95 leaves a stored 10.0 unchanged.
                        double updatedAltitude = Double.parseDouble(altitudeText.getText().toString());
                        if ((updatedAltitude >= -90.0) && (updatedAltitude <= 90.0)) {
                            altitude = updatedAltitude;
                        }
                    } catch (NumberFormatException e) {
                        // Unparsable input keeps the previous altitude.
                    }

                    this.goBack(eventType);
                })
                .setNegativeButton(R.string.cancel,
                        (dialog, which) -> {
                            // Cancel undoes the click: the earlier row is checked again and
                            // selectedEventType is recomputed from it, so the list looks as it did
                            // before.
                            notifyItemChanged(selectedPosition);
                            selectedPosition = savedSelectedPosition;
                            notifyItemChanged(selectedPosition);
                            selectedEventType = AlarmEventType.values()[selectedPosition - getSectionOffset(selectedPosition)];
                        });

        // create alert dialog
        alertDialogBuilder.show();
        // show soft keyboard.
        if(altitudeText.requestFocus()) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void enterTimeOfDay(AlarmEventType eventType) {
        // Uses 24 h mode based on time format set for system.
        boolean is24HourView = android.text.format.DateFormat.is24HourFormat(context);

        TimePickerDialog.OnTimeSetListener timeSetListener = (view, hours, minutes) -> {
            // Stores the picked time as fractional hours, so 18:30 becomes 18.5, then returns the
            // result; dismissing the picker triggers neither, so the screen stays open.
            timeOfDay = (double) hours + ((double) minutes) / 60.0;
            this.goBack(eventType);
        };
        // Splits the fractional hours back into the picker's start time, rounding to the nearest
        // minute: 6.75 gives 6 hours and 45.5, which truncates to 45 minutes.
        int hours = (int) timeOfDay;
        int minutes = (int) (((timeOfDay - hours) * 60.0) + 0.5);

        TimePickerDialog timePickerDialog = new TimePickerDialog(
                context,
                timeSetListener,
                hours, minutes,
                is24HourView);
        timePickerDialog.show();
    }

    private void goBack(AlarmEventType eventType) {
        // A Pro-only type without the Pro version only shows the upgrade overlay, when a callback
        // was given, and leaves the activity open with the tapped selection.
        if (AlarmEventType.isProEventType(eventType) &&
                !DataModel.getDataModel().isProVersion()) {
            if (showUpgradeOverlayInterface != null) {
                showUpgradeOverlayInterface.onShowUpgradeOverlay();
            }
        } else {
            Activity activity = (Activity) context;
            Intent data = new Intent(activity, AlarmFragment.class);
            // The extras carry the type's numeric value plus the altitude and time of day, whether
            // or not the chosen type uses them.
            data.putExtra("SelectedEventType", eventType.getValue());
            data.putExtra("Altitude", altitude);
            data.putExtra("TimeOfDay", timeOfDay);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }

    public double getTimeOfDay() {
        return timeOfDay;
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    private int getSectionHeaderId(int position) {
        // Position 0 and the other sun positions get the sun title, the second-to-last row gets
        // the others title, and the remaining header gets the moon title.
        return isSunEvent(position) ?
                R.string.sun_events :
                (position != getItemCount() - 2) ?
                        R.string.moon_events :
                        R.string.others;
    }

    static class ViewHolderItem extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView itemTitle;
        private final RadioButton itemSelected;
        private final IViewHolderClicks listener;

        ViewHolderItem(View itemView, IViewHolderClicks listener) {
            super(itemView);
            this.listener = listener;
            itemTitle = itemView.findViewById(R.id.text_title);
            itemSelected = itemView.findViewById(R.id.radio_item_selected);
            itemView.setClickable(true);
            itemView.setOnClickListener(this);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onClick(View view) {
            int oldPosition = getBindingAdapterPosition();
            listener.onItemClicked(oldPosition);
        }

        interface IViewHolderClicks {

            /**
             * Notifies callback of selection.
             *
             * @param position index of item selected.
             */
            void onItemClicked(int position);
        }
    }

    static class ViewHolderSection extends RecyclerView.ViewHolder {
        final TextView sectionTitle;  // section title
        final LinearLayout sectionLayout;  // container view

        ViewHolderSection(View view) {
            super(view);
            sectionLayout = view.findViewById(R.id.eventTypeSectionLayout);
            sectionTitle = view.findViewById(R.id.eventTypeSectionTitle);
        }

    }
}
