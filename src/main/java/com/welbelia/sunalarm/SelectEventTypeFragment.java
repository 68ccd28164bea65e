/*
 * Lets the user pick an alarm event type from a list. The initial event type, altitude and time of
 * day are read from the hosting activity's intent and handed to the list adapter. When the adapter
 * asks for it, an upgrade overlay is shown with upgrade and cancel buttons. Cancel hides the
 * overlay and puts the adapter's selection back to the value read from the intent. Upgrade starts
 * an in-app purchase when billing is set up; once it completes, the adapter's current values go
 * back to the activity as an OK result. The intent must be read before initViews builds the
 * adapter.
 */
package com.welbelia.sunalarm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welbelia.sunalarm.databinding.FragmentSelectEventTypeBinding;
import com.welbelia.sunalarm.model.AlarmDefinition;

import java.util.Locale;

public class SelectEventTypeFragment extends Fragment {

    interface ShowUpgradeOverlayInterface {
        void onShowUpgradeOverlay();
    }
    private EventTypeListItemSelectorAdapter adapter;
    /**
     * Read once when the view is created and never updated afterwards, so cancelUpgrade can
     * restore it while the adapter holds the user's live choice.
     */
    private AlarmDefinition.AlarmEventType selectedEventType;
    private double altitude;
    private double timeOfDay;

    private FragmentSelectEventTypeBinding binding;

    private void hideUpgradeMessageOverlay() {
        binding.freeVersionOverlayContent.freeVersionOverlay.setVisibility(View.GONE);
    }

    /**
     * The button text is only replaced when billing is ready and a non-empty price is reported;
     * otherwise it keeps whatever text the layout gives it.
     */
    private void showUpgradeMessageOverlay() {
        if (SunAlarmApp.getIAB().isBillingSetup()) {
            String upgradePrice = SunAlarmApp.getIAB().getUpgradePrice();
            if ((upgradePrice != null) && (upgradePrice.length() > 0)) {
                binding.freeVersionOverlayContent.upgradeButton.setText(String.format(
                        Locale.getDefault(), getString(R.string.upgrade_button), upgradePrice));
            }
        }
        binding.freeVersionOverlayContent.appLimit.setText(R.string.free_version_only_event_type);
        binding.freeVersionOverlayContent.freeVersionOverlay.setVisibility(View.VISIBLE);
    }

    void cancelUpgrade() {
        // Reset the selection to the current value
        hideUpgradeMessageOverlay();
        adapter.setSelectedEventType(selectedEventType);
    }

    void doUpgrade() {
        hideUpgradeMessageOverlay();
        if (SunAlarmApp.getIAB().isBillingSetup()) {
            // The callback reads type, altitude and time of day from the adapter rather than from
            // the fields, so the user's new choice is what gets returned.
            SunAlarmApp.getIAB().startPurchase(getActivity(), () -> {
                // Purchase completed
                Activity activity = getActivity();
                // The fragment may no longer be attached when the purchase finishes, in which case
                // no result is set and the activity stays open.
                if (activity != null) {
                    Intent returnIntent = new Intent(activity, AlarmFragment.class);
                    returnIntent.putExtra(
                            SelectEventTypeActivity.SELECTED_EVENT_TYPE,
                            adapter.getSelectedEventType().getValue());
                    returnIntent.putExtra(
                            SelectEventTypeActivity.ALTITUDE,
                            adapter.getAltitude());
                    returnIntent.putExtra(
                            SelectEventTypeActivity.TIME_OF_DAY,
                            adapter.getTimeOfDay());
                    activity.setResult(Activity.RESULT_OK, returnIntent);
                    activity.finish();
                }
            });
        } else {
            // Without billing set up, the purchase is left to a separate activity and this screen
            // stays open.
            startActivity(new Intent(getActivity(), UpgradeActivity.class));
        }
    }

    protected void initViews() {
        binding.recyclerViewEventTypes.setHasFixedSize(true);

        Context context = this.getContext();
        if (context == null) return;

        // Setup the event types list view
        LinearLayoutManager llm = new LinearLayoutManager(context);
        binding.recyclerViewEventTypes.setLayoutManager(llm);

        SelectEventTypeFragment fragment = this;
        // The adapter starts from the values read from the intent and calls this lambda whenever
        // the upgrade overlay should appear.
        adapter = new EventTypeListItemSelectorAdapter(context, selectedEventType, altitude,
                timeOfDay, () -> fragment.showUpgradeMessageOverlay());
        binding.recyclerViewEventTypes.setAdapter(adapter);

        binding.recyclerViewEventTypes.setItemAnimator(new DefaultItemAnimator());

        // Free version overlay
        binding.freeVersionOverlayContent.upgradeButton.setOnClickListener(v -> fragment.doUpgrade());
        binding.freeVersionOverlayContent.cancelButton.setOnClickListener(v -> fragment.cancelUpgrade());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentSelectEventTypeBinding.inflate(inflater, container, false);

        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = activity.getIntent();
            if (intent != null) {
                // Missing extras fall back to type value 0, altitude 0 and time of day 12.
                selectedEventType = AlarmDefinition.AlarmEventType.fromInteger(
                        intent.getIntExtra(SelectEventTypeActivity.SELECTED_EVENT_TYPE, 0));
                altitude = intent.getDoubleExtra(SelectEventTypeActivity.ALTITUDE, 0.);
                timeOfDay = intent.getDoubleExtra(SelectEventTypeActivity.TIME_OF_DAY, 12.);
            }
        }

        // Must follow the intent reading above, because the adapter is built from those fields.
        initViews();

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binding is tied to the view, so it is dropped here and must not be used until the
        // next onCreateView.
        binding = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView.LayoutManager layoutManager = binding.recyclerViewEventTypes.getLayoutManager();
        if (layoutManager != null) {
            // The list position to scroll to comes from AlarmEventType.getIndex, so the initial
            // type is visible when the screen opens.
            layoutManager.scrollToPosition(AlarmDefinition.AlarmEventType.getIndex(selectedEventType));
        }
    }
}
