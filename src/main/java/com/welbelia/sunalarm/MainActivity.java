/*
 * Runs the app's main screen: it shows the current location and time zone above a swipeable list
 * of alarms, with a navigation drawer for the other screens, and handles permission requests, JSON
 * import and export of alarm definitions, and an upgrade overlay that caps free users' alarm
 * count. onCreate inflates the view binding, registers back handling, wires the views in initViews
 * and then requests permissions. onResume reloads the shared DataModel, observes its changes to
 * refresh the fields, registers for pro-state changes and reconciles scheduled alarms; onPause
 * settles swiped rows, stops GPS and unregisters. The fields binding, adapter, density,
 * hasGoogleMaps and migrationSuccess carry state between these callbacks.
 */
package com.welbelia.sunalarm;

import static com.welbelia.sunalarm.SunAlarmApp.DO_LOG;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.welbelia.privacymanager.PrivacyManager;
import com.welbelia.sunalarm.databinding.ActivityMainBinding;
import com.welbelia.sunalarm.logging.FileLog;
import com.welbelia.sunalarm.model.AlarmController;
import com.welbelia.sunalarm.model.AlarmDefinition;
import com.welbelia.sunalarm.model.AlarmDefinitionManager;
import com.welbelia.sunalarm.model.AlarmScheduler;
import com.welbelia.sunalarm.model.DataModel;
import com.welbelia.sunalarm.model.IProStateChangeListener;
import com.welbelia.sunalarm.model.ScheduledAlarm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as the drawer's item listener through onNavigationItemSelected, and as the pro-state
 * listener, but only between onResume, which registers it with DataModel, and onPause, which
 * clears it.
 */
public class MainActivity extends ThemedActivity
        implements NavigationView.OnNavigationItemSelectedListener, IProStateChangeListener {

    private static final String TAG = "MainActivity";

    // Free version restrictions
    private static final int MAX_ALARM_COUNT_FREE = 2;

    /**
     * Inflated at the start of onCreate; every view access goes through it, so it must exist
     * before initViews and before any launcher callback touches the views.
     */
    private ActivityMainBinding binding;

    /**
     * Created in initViews. Rows swiped away are only marked for removal here and are committed in
     * onPause and launchAddActivity; import, updateFields and onResume refresh it as a whole.
     */
    private AlarmListItemSelectorAdapter adapter;

    /**
     * Set in initViews from the Play Services check; it decides whether tapping the location opens
     * the map or forces a GPS position check, and which hint updateFields shows.
     */
    private boolean hasGoogleMaps;
    /**
     * Screen density from onCreate, used by updateProVersion to turn 16 dp into pixels for the
     * FAB's bottom margin.
     */
    private float density;

    /**
     * Starts true so the failure dialog in onResume appears only when migrateUris returned false;
     * the dialog's OK sets it back to true so later resumes of this instance stay quiet.
     */
    private boolean migrationSuccess = true;

    // Requests the notification permission, then checks the media audio permission.
    ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                // A denial only shows a snackbar; the flow goes on to the audio check either way,
                // so the two permission requests run one after the other instead of at once.
                if (!isGranted) {
                    Snackbar.make(findViewById(android.R.id.content).getRootView(), getString(R.string.permission_text), Snackbar.LENGTH_LONG).show();
                }
                // TODO: does this have any meaning when notification is not granted?
                checkReadMediaAudioPermission();
            });

    /**
     * The result is ignored; the request only gives the user the chance to grant audio access.
     * Like the other launchers it is registered as a field initializer, so registration happens
     * before the activity is started, as the Activity Result API requires.
     */
    ActivityResultLauncher<String> requestReadAudioLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
            });

    /**
     * READ_MEDIA_AUDIO exists only from API 33, so older devices skip this; on newer ones the
     * request is made only when the permission is not yet granted.
     */
    private void checkReadMediaAudioPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_MEDIA_AUDIO) !=
                    PackageManager.PERMISSION_GRANTED) {
                requestReadAudioLauncher.launch(Manifest.permission.READ_MEDIA_AUDIO);
            }
        }
    }

    /**
     * Receives the document chosen in startImport. The file is read as text and must be a JSON
     * array whose elements each become one AlarmDefinition that is saved, added to the manager and
     * scheduled. A cancelled picker or a result without a Uri does nothing.
     */
    @SuppressLint("NotifyDataSetChanged")
    ActivityResultLauncher<Intent> startImportLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK) {
                    // There are no request codes
                    Intent resultData = result.getData();
                    if (resultData != null) {
                        Uri uri = resultData.getData();
                        if (uri != null) {
                            if (DO_LOG) {
                                Log.i(TAG, "Read from Uri: " + uri);
                            }

                            // readTextFromUri returns an empty string on any read failure, and new
                            // JSONArray("") throws JSONException, so an unreadable file ends in
                            // the failed_import toast.
                            String fileContent = readTextFromUri(uri);
                            try {
                                JSONArray array = new JSONArray(fileContent);
                                // Elements are handled in order and each is saved and scheduled at
                                // once. Example: with three elements and a malformed third, the
                                // first two are already stored when the exception jumps to the
                                // catch, which shows the failure toast.
                                for (int i = 0; i < array.length(); i++) {
                                    AlarmDefinition alarmDefinition = new AlarmDefinition(array.getJSONObject(i));
                                    alarmDefinition.save();
                                    AlarmDefinitionManager.add(alarmDefinition);
                                    AlarmScheduler.getAlarmScheduler().scheduleAlarm(alarmDefinition);
                                }

                                // Any number of rows may have been added, so the whole list is
                                // refreshed.
                                adapter.notifyDataSetChanged();

                                // Display brief message about the number of imported alarms
                                Toast toast = Toast.makeText(this, getString(R.string.num_alarms_imported, array.length()),
                                        Toast.LENGTH_LONG);
                                // The count shown is array.length(), which equals the number
                                // imported because any failing element skips this toast.
                                toast.show();
                            } catch (JSONException e) {
                                FileLog.e(TAG, "Failed to parse json: " + e);
                                Toast toast = Toast.makeText(this, R.string.failed_import, Toast.LENGTH_LONG);
                                toast.show();
                            }
                        }
                    }
                }
            });

    /**
     * Receives the destination document picked in startExport and writes every alarm definition
     * into it as one JSON array, the same top-level structure the import callback parses. Mode "w"
     * writes from the start of the document.
     */
    ActivityResultLauncher<Intent> startExportLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK) {
                    Intent resultData = result.getData();

                    if (resultData != null) {
                        Uri uri = resultData.getData();

                        if (uri != null) {
                            if (DO_LOG) {
                                Log.i(TAG, "Write to Uri: " + uri);
                            }
                            runOnUiThread(() -> {
                                try (OutputStream outputStream = getContentResolver().openOutputStream(uri, "w")) {
                                    // If the resolver gives no stream, nothing is written and no
                                    // message is shown.
                                    if (outputStream != null) {
                                        // Get complete list of alarms
                                        List<AlarmDefinition> alarmDefinitions = AlarmDefinitionManager.getAlarmDefinitions();
                                        JSONArray array = new JSONArray();
                                        for (AlarmDefinition alarmDefinition : alarmDefinitions) {
                                            array.put(alarmDefinition.getJSONObject());
                                        }
                                        // The array is serialized with toString and encoded with
                                        // the platform default charset.
                                        outputStream.write(array.toString().getBytes());
                                    }
                                } catch (IOException e) {
                                    FileLog.e(TAG, "Failed to open stream: " + e);
                                    Toast.makeText(this, R.string.failed_export, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }
            });

    /**
     * Ids not found in the drawer menu are ignored.
     */
    private void hideMenuItem(int menuItem) {
        Menu nav_menu = binding.navView.getMenu();
        MenuItem item = nav_menu.findItem(menuItem);
        if (item != null) {
            item.setVisible(false);
        }
    }

    /**
     * Reverses the three changes launchAddActivity makes when it shows the overlay. The back
     * handler treats a FAB with visibility GONE as the overlay being open and calls this to close
     * it.
     */
    private void hideUpgradeMessageOverlay() {
        binding.appBarMain.freeVersionOverlayContent.freeVersionOverlay.setVisibility(View.GONE);
        binding.appBarMain.fab.show();
        binding.appBarMain.mainContent.mainContentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Case-insensitive substring match on the manufacturer; onResume uses it to pick the Samsung
     * or generic battery-optimization text.
     */
    private boolean isDeviceSamsung() {
        String manufacturer = Build.MANUFACTURER;
        return manufacturer.toLowerCase().contains("samsung");

    }

    /**
     * Needs a valid position; without one it offers the system location settings instead. Free
     * users are capped at MAX_ALARM_COUNT_FREE: with the limit 2, a user who has 2 alarms gets the
     * upgrade overlay instead of AddAlarmActivity, while one with 1 alarm goes on. Pro users skip
     * the count check.
     */
    private void launchAddActivity() {
        DataModel dataModel = DataModel.getDataModel();
        if (dataModel.hasValidPosition()) {
            // Settles rows swiped away before the definitions are counted against the free limit.
            adapter.commitAllPendingRemovals();

            // Free version is limited in the number of alarms. Let's check
            // if we need to display an overlay with an upgrade hint.
            List<AlarmDefinition> alarmDefinitions = AlarmDefinitionManager.getAlarmDefinitions();
            if (!dataModel.isProVersion()) {
                // A null list is treated as under the limit.
                if (alarmDefinitions != null && alarmDefinitions.size() >= MAX_ALARM_COUNT_FREE) {
                    // The price-specific texts are set only when billing is set up and a non-empty
                    // price is known; otherwise the overlay keeps the texts from its layout.
                    if (SunAlarmApp.getIAB().isBillingSetup()) {
                        String price = SunAlarmApp.getIAB().getUpgradePrice();
                        if (price != null && !price.isEmpty()) {
                            binding.appBarMain.freeVersionOverlayContent.appLimit.setText(R.string.app_limit);
                            binding.appBarMain.freeVersionOverlayContent.upgradeButton.setText(String.format(Locale.getDefault(), getString(R.string.upgrade_button_price_title), price));
                        }
                    }
                    // Show overlay, hide FAB
                    binding.appBarMain.freeVersionOverlayContent.freeVersionOverlay.setVisibility(View.VISIBLE);
                    binding.appBarMain.fab.hide();
                    binding.appBarMain.mainContent.mainContentLayout.setVisibility(View.GONE);
                    // Returning here keeps AddAlarmActivity from starting while the overlay is
                    // shown.
                    return;
                }
            }

            Intent intent = new Intent(this, AddAlarmActivity.class);
            startActivity(intent);
        } else {
            // No valid position set! Inform the user.
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            // The negative button passes no listener, so cancelling only dismisses the dialog.
            builder.setMessage(R.string.query_set_location);
            builder.setPositiveButton(R.string.launch_location_settings, (dialog, id) -> {
                MainActivity.this.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            });
            builder.setNegativeButton(R.string.cancel, null);

            builder.show();
        }
    }

    /**
     * Returns the whole document as one string, or an empty string when the stream is null or
     * anything throws. readLine strips line terminators and the lines are joined with nothing
     * between them; valid JSON loses nothing by this because its strings cannot hold raw line
     * breaks. Bytes are decoded with the platform default charset.
     */
    private String readTextFromUri(Uri uri) {
        String result = "";

        try (InputStream stream = getContentResolver().openInputStream(uri)) {
            if (stream != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                result = stringBuilder.toString();
            }
        } catch (Exception e) {
            result = "";
        }

        return result;
    }

    /**
     * Builds and saves a sunrise-type definition but skips any sun-time calculation: the
     * ScheduledAlarm gets the current time and a trigger time secondsFromNow later, and is handed
     * straight to the AlarmManager path. Example: 6 seconds gives now + 6000 ms.
     */
    private void scheduleTestAlarm(long secondsFromNow) {
        AlarmDefinition alarmDefinition = new AlarmDefinition();
        alarmDefinition.setName("Wake up!");
        alarmDefinition.setType(AlarmDefinition.AlarmEventType.SUNRISE);
        alarmDefinition.setOffsetMinutes(0);
        alarmDefinition.setShowNotification(true);
        alarmDefinition.setVibrate(true);
        alarmDefinition.setNotificationSoundType(AlarmDefinition.NotificationSoundType.VOICE);
        alarmDefinition.save();

        // Current wall-clock time in epoch milliseconds.
        long now = Calendar.getInstance().getTime().getTime();
        ScheduledAlarm scheduledAlarm = new ScheduledAlarm(
                alarmDefinition.getId(),
                now, now + secondsFromNow * 1000);
        scheduledAlarm.save();

        // Schedule the alarm
        AlarmScheduler.getAlarmScheduler().scheduleWithAlarmManager(alarmDefinition, scheduledAlarm);
    }

    /**
     * Rows can only be swiped to the left; drag directions are 0 and onMove refuses every move. A
     * swipe marks the row for removal in the adapter, which is committed later by
     * commitAllPendingRemovals.
     */
    private void setUpItemTouchHelper() {
        // TODO: fix this!
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback =
                new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                          RecyclerView.ViewHolder target) {
                        return false;
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                        // The absolute position counts against the adapter's full data set,
                        // independent of pending layout updates.
                        adapter.pendingRemoval(viewHolder.getAbsoluteAdapterPosition());
                    }
                };

        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        mItemTouchHelper.attachToRecyclerView(binding.appBarMain.mainContent.recyclerViewAlarms);
    }

    /**
     * Reached only through the menu_test drawer item, which initViews hides.
     */
    private void triggerTestAlarm() {
        final int WAKEUP_INTERVAL_SEC = 6;
        scheduleTestAlarm(WAKEUP_INTERVAL_SEC);
    }

    /**
     * Only the bottom margin is replaced; the other three margins are kept. Layout params that are
     * not MarginLayoutParams are left untouched.
     */
    private void updateFABPosition(int additionalMarginPixel) {
        // Originally the FAB is not translated. Therefore we just set the margin bottom to the additional value.
        if (binding.appBarMain.fab.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) binding.appBarMain.fab.getLayoutParams();
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, additionalMarginPixel);
        }
    }

    /**
     * Called from onResume and on every emission of DataModel's dataChanged observer. With a valid
     * position it shows location and time zone; otherwise the time zone field holds a hint that
     * matches locationClicked: tap_for_map when the map is available, location_set_manually when
     * not.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void updateFields() {
        DataModel dataModel = DataModel.getDataModel();
        if (dataModel.hasValidPosition()) {
            binding.appBarMain.mainContent.textLocation.setText(dataModel.getCurrentLocation());
            binding.appBarMain.mainContent.textTimezone.setText(dataModel.getCurrentTimezone());
        } else {
            binding.appBarMain.mainContent.textLocation.setText(R.string.location_invalid);

            @StringRes int rId = R.string.location_set_manually;
            if (hasGoogleMaps) {
                rId = R.string.tap_for_map;
            }
            binding.appBarMain.mainContent.textTimezone.setText(rId);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Can run more than once (initViews, onResume, onProStateChanged) because every step only sets
     * fixed values. The margin is 16 dp in pixels: density 2.0 gives 32 px, 3.0 gives 48 px.
     */
    private void updateProVersion() {

        updateFABPosition((int) (16 * density));

        Menu nav_menu = binding.navView.getMenu();
        MenuItem item = nav_menu.findItem(R.id.menu_upgrade);
        if (item != null) {
            // Hide the upgrade menu item
            item.setVisible(false);
        }

        // Set title to reflect that it's the pro version.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.app_name_pro);
        }

        // Also update the header item in the drawer
        View navHeaderView = binding.navView.getHeaderView(0);
        // The header's app name is changed as well, so drawer and toolbar show the same title.
        if (navHeaderView != null) {
            TextView textView = navHeaderView.findViewById(R.id.nav_header_app_name);
            if (textView != null) {
                textView.setText(R.string.app_name_pro);
            }
        }
    }

    /**
     * Only closes the overlay; no alarm is added and AddAlarmActivity is not started.
     */
    void cancelUpgrade() {
        hideUpgradeMessageOverlay();
    }


    /**
     * Closes the overlay first in both branches. With billing set up the purchase starts directly
     * from here; otherwise the user is sent to UpgradeActivity.
     */
    void doUpgrade() {
        hideUpgradeMessageOverlay();

        if (SunAlarmApp.getIAB().isBillingSetup()) {
            // Launch the purchase without any additional information about the offerer.
            SunAlarmApp.getIAB().startPurchase(MainActivity.this, null);
        } else {
            startActivity(new Intent(this, UpgradeActivity.class));
        }
    }

    void enterLocationCoordinates() {
        Intent geoCoordIntent = new Intent(this, GeoCoordinatesActivity.class);
        startActivity(geoCoordIntent);
    }

    /**
     * Called from onCreate before setContentView. The toolbar must become the support action bar
     * first, because the drawer toggle uses it and updateProVersion reads getSupportActionBar. The
     * adapter is created here, so it exists before onResume and onPause use it.
     */
    protected void initViews() {

        // Use toolbar
        setSupportActionBar(binding.appBarMain.toolbar);

        binding.appBarMain.freeVersionOverlayContent.upgradeButton.setOnClickListener(v -> {
            doUpgrade();
        });

        binding.appBarMain.freeVersionOverlayContent.cancelButton.setOnClickListener(v -> {
            cancelUpgrade();
        });

        binding.appBarMain.mainContent.updateLocationGPS.setOnClickListener(v -> {
            updateLocationGPS();
        });

        binding.appBarMain.mainContent.location.setOnClickListener(v -> {
            locationClicked();
        });

        // Remove the "Test" menu item
        hideMenuItem(R.id.menu_test);

        // Render the privacy policy text depending on the current consent status
        MenuItem item = binding.navView.getMenu().findItem(R.id.action_privacy_item);
        if (item != null) {
            // The title depends on the current consent state and is set only here, so a consent
            // change shows up in the title the next time the activity is created.
            item.setTitle(PrivacyManager.getInstance().getPrivacyPolicyTitle(this));
        }

        // Only the intent that created the activity is inspected. -1 is both the default and the
        // sentinel; any other id cancels that notification.
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("notificationId")) {
            int notificationId = intent.getIntExtra("notificationId", -1);
            if (notificationId != -1) {
                // Dismiss the notification if the app has been opened from the notification
                Context appContext = getApplicationContext();
                NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.cancel(notificationId);
                }
            }
        }

        // Set FAB listener
        binding.appBarMain.fab.setOnClickListener(view -> launchAddActivity());

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, binding.drawerLayout, binding.appBarMain.toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        binding.drawerLayout.addDrawerListener(toggle);
        // Called after the listener is added so the toolbar icon matches the drawer's current open
        // or closed state.
        toggle.syncState();

        binding.navView.setNavigationItemSelectedListener(this);

        binding.appBarMain.mainContent.textLocation.setText(DataModel.getDataModel().getCurrentLocation());

        // Tells the RecyclerView its own size does not depend on the adapter's contents.
        binding.appBarMain.mainContent.recyclerViewAlarms.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        binding.appBarMain.mainContent.recyclerViewAlarms.setLayoutManager(layoutManager);

        this.adapter = new AlarmListItemSelectorAdapter(MainActivity.this);
        binding.appBarMain.mainContent.recyclerViewAlarms.setAdapter(this.adapter);

        binding.appBarMain.mainContent.recyclerViewAlarms.setItemAnimator(new DefaultItemAnimator());
        setUpItemTouchHelper();

        DataModel dataModel = DataModel.getDataModel();
        // Pro users get the pro UI already at creation; onResume repeats this.
        if (dataModel.isProVersion()) {
            updateProVersion();
        }

        // Set during onCreate, so it is known before onResume first calls updateFields.
        hasGoogleMaps = Helpers.checkGooglePlayServicesAvailable(getApplicationContext());

        // The flag is cleared and saved whatever migrateUris returns, so migration is tried once;
        // a failure is only reported through migrationSuccess and the dialog in onResume.
        if (DataModel.getDataModel().mustMigrateUris()) {
            migrationSuccess = SunAlarmApp.migrateUris();

            // Re-set migration flag - we do this even if migration fails
            DataModel.getDataModel().resetMustMigrateUris();
            DataModel.getDataModel().save();
        }
    }

    /**
     * With Google Maps the map screen opens; without it a forced position check runs (second
     * argument true), unlike the unforced check in onResume.
     */
    void locationClicked() {
        if (hasGoogleMaps) {
            startActivity(new Intent(this, MapActivity.class));
        } else {
            // Without Google Maps we trigger an update of the current location using the GPS location providers.
            DataModel.getDataModel().checkPosition(this, true);
        }
    }

    /**
     * Back press closes an open drawer first, then an open upgrade overlay, and only then
     * finishes. On API 33 and up, if notifications are not yet allowed, the request is launched
     * and the method returns; its callback then runs the audio check, so only one permission
     * request is active at a time. Below API 33 neither permission is requested here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityMainBinding.inflate(this.getLayoutInflater());

        // Handle back press using new API
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {

            @Override
            public void handleOnBackPressed() {
                if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    binding.drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    if (binding.appBarMain.fab.getVisibility() == View.GONE) {
                        hideUpgradeMessageOverlay();
                    } else {
                        finish();
                    }
                }
            }
        });

        initViews();

        // The binding's root becomes the content only after initViews has wired all its views.
        setContentView(binding.getRoot());

        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        density = metrics.density;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Ensure that the notification permission is granted, otherwise no notification are shown...
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.POST_NOTIFICATIONS) !=
                    PackageManager.PERMISSION_GRANTED) {
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                return;
            }

            checkReadMediaAudioPermission();
        }
    }

    /**
     * Every item closes the drawer afterwards and the method returns true, so the tapped item is
     * shown as selected. About and privacy both open AboutActivity and differ only in the tab_idx
     * extra, 0 or 1.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Use the selected item
        int id = item.getItemId();
        if (id == R.id.menu_test) {
            triggerTestAlarm();
        } else if (id == R.id.menu_location) {
            locationClicked();
        } else if (id == R.id.menu_update_location) {
            // Forces a position check directly, without the provider setup and
            // disabled-positioning check that updateLocationGPS does.
            DataModel.getDataModel().checkPosition(this, true);
        } else if (id == R.id.menu_location_dialog) {
            enterLocationCoordinates();
        } else if (id == R.id.menu_add_item) {
            launchAddActivity();
        } else if (id == R.id.menu_prefs_item) {
            Intent settingsIntent = new Intent(this, SettingsActivity.class);
            startActivity(settingsIntent);
        } else if (id == R.id.menu_upgrade) {
            Intent upgradeIntent = new Intent(this, UpgradeActivity.class);
            startActivity(upgradeIntent);
        } else if (id == R.id.menu_glossary_item) {
            Intent glossaryIntent = new Intent(this, GlossaryActivity.class);
            startActivity(glossaryIntent);
        } else if (id == R.id.menu_trouble_shooting_item) {
            Intent trouble_shootingIntent = new Intent(this, TroubleShootingActivity.class);
            startActivity(trouble_shootingIntent);
        } else if (id == R.id.menu_about_item) {
            Intent aboutIntent = new Intent(this, AboutActivity.class);
            aboutIntent.putExtra("tab_idx", 0);
            startActivity(aboutIntent);
        } else if (id == R.id.action_privacy_item) {
            Intent privacyIntent = new Intent(this, AboutActivity.class);
            privacyIntent.putExtra("tab_idx", 1);
            startActivity(privacyIntent);
        } else if (id == R.id.menu_import) {
            startImport();
        } else if (id == R.id.menu_export) {
            startExport();
        }

        binding.drawerLayout.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * Committing removals here keeps swiped rows from staying in a half-removed state once the
     * screen is left. Clearing the listener stops pro-state callbacks while paused; onResume
     * registers again.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (DO_LOG) {
            FileLog.i(TAG, "onPause");
        }

        adapter.commitAllPendingRemovals();

        DataModel dataModel = DataModel.getDataModel();
        dataModel.stopGPS();
        dataModel.setIProVersionStateChangeListener(null);
    }

    /**
     * May be called off the main thread, so the UI change is posted to it. A change to false is
     * ignored, so the pro UI is never undone here.
     */
    @Override
    public void onProStateChanged(boolean pro) {
        if (pro) {
            runOnUiThread(MainActivity.this::updateProVersion);
        }
    }

    /**
     * Request code 1 starts positioning after a location grant: providers are initialized before
     * GPS starts. Code 2 only logs, and only when exactly two results arrive and the first is
     * granted. Any other code reaches only the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1: {
                // Location permission was granted: start positioning
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    DataModel dataModel = DataModel.getDataModel();
                    dataModel.initLocationProviders(this);
                    dataModel.startGPS(this);
                }
                return;
            }
            case 2: {
                if ((grantResults.length == 2)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    FileLog.i(TAG, "Got permissions");
                }
            }
        }
    }

    /**
     * DataModel is loaded before anything reads it. The schedule is reconciled only when no snooze
     * is in effect and the position is valid; otherwise the list is shown as is.
     */
    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onResume() {
        super.onResume();

        if (DO_LOG) {
            FileLog.i(TAG, "onResume");
        }

        DataModel dataModel = DataModel.getDataModel();
        dataModel.load(MainActivity.this);

        // Each resume registers again, so old observers of this activity are removed first;
        // otherwise one change would call updateFields once per earlier resume.
        dataModel.getDataChanged().removeObservers(MainActivity.this);
        dataModel.getDataChanged().observe(MainActivity.this, dataChanged -> updateFields());

        dataModel.setIProVersionStateChangeListener(MainActivity.this);

        dataModel.checkPosition(this, false);

        // Ensure that we have proper permissions.
        dataModel.hasLocationPermission(this);

        // The pro-state listener is registered above, so a pro state change reported while resumed
        // reaches onProStateChanged.
        if (!dataModel.isProVersion()) {
            // Update pro state
            SunAlarmApp.getIAB().queryPurchases();
        }

        updateFields();

        if (dataModel.isProVersion()) {
            // Be sure we show the correct user interface
            updateProVersion();
        }

        // Do not update schedule while snoozing is in effect, i.e. any ringing or notification is displayed.
        AlarmController alarmController = AlarmController.getTheAlarmController(this);
        if (!alarmController.isSnoozing() && dataModel.hasValidPosition()) {
            // Reconcile the scheduled alarms when we resume the activity.
            AlarmScheduler.getAlarmScheduler().updateScheduledAlarms(AlarmDefinitionManager.getAlarmDefinitions());

            // Ensure that no alarms are ringing in the background.
            alarmController.dismiss(getApplicationContext(), false, true);

            // Ensure that we always display most recent events first
            AlarmDefinitionManager.sortAlarmDefinitionList();
            if (DO_LOG) {
                AlarmDefinitionManager.dumpAlarmDefinitions(AlarmDefinitionManager.getAlarmDefinitions());
            }

            // Sorting may have moved every row, so the whole list is refreshed.
            this.adapter.notifyDataSetChanged();
        }

        // The dialog needs three things: the flag set, at least one alarm, and the app not already
        // exempt from battery optimization. The positive button opens this app's system details
        // page, and the flag stays set, so the dialog returns on later resumes until the exemption
        // is granted. Only the negative button clears the flag.
        if (dataModel.mustCheckBatteryOptimization() && !AlarmDefinitionManager.getAlarmDefinitions().isEmpty()) {
            final String packageName = getPackageName();
            String msg = getString(R.string.query_battery_optimization);
            if (isDeviceSamsung()) {
                msg += getString(R.string.samsung_battery_optimization);
            } else {
                msg += getString(R.string.non_samsung_battery_optimization);
            }
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            if (powerManager != null && !powerManager.isIgnoringBatteryOptimizations(packageName)) {
                new AlertDialog.Builder(MainActivity.this)
                        .setMessage(msg)
                        .setTitle(R.string.battery_optimization)
                        .setPositiveButton(R.string.settings, (dialog, which) -> {
                            try {
                                Intent intent = new Intent();
                                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", packageName, null));
                                startActivity(intent);
                            } catch (Exception e) {
                                FileLog.e(TAG, String.format("exception in AlertDialog::onClick() - %s", e.getMessage()));
                            }
                        })
                        .setNegativeButton(R.string.do_not_show_again, (dialog, which) -> {
                            // Clear the "mustCheckBatteryOptimization" flag
                            dataModel.setMustCheckBatteryOptimization(false);
                        })
                        .show();
            }
        }

        // Shown on every resume until the user confirms once with OK.
        if (!migrationSuccess) {
            new AlertDialog.Builder(MainActivity.this)
                    .setMessage(R.string.alarm_migration_failure)
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        // Ignore and do not show again
                        migrationSuccess = true;
                    }).show();
        }

        if (DO_LOG) {
            FileLog.i(TAG, "onResume - done");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (DO_LOG) {
            FileLog.i(TAG, "onStop");
        }
    }

    /**
     * Asks first; only the positive button launches the create-document picker, with alarms.json
     * suggested as the name. The dialog has no negative button and is dismissed by back or by
     * tapping outside.
     */
    public void startExport() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setMessage(R.string.dialog_export_message)
                .setPositiveButton(R.string.dialog_export_ok, (dialog, id) -> {
                    Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TITLE, "alarms.json");

                    startExportLauncher.launch(intent);
                });

        builder.show();
    }

    public void startImport() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Any MIME type is allowed so that files the provider does not label as JSON can be
        // picked; the content is checked only when parsed in the import callback.
        intent.setType("*/*");

        startImportLauncher.launch(intent);
    }

    /**
     * Providers are initialized before the disabled check. When positioning is disabled the user
     * is sent to the location settings and no position check runs; otherwise a forced check runs
     * at once.
     */
    void updateLocationGPS() {
        // Trigger an update of the current location using the GPS location providers.
        DataModel dataModel = DataModel.getDataModel();
        dataModel.initLocationProviders(this);

        // Verify that all GPS services are enabled. If not, ask user to take action
        if (dataModel.isPositioningDisabled()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setMessage(R.string.positioning_disabled);
            builder.setPositiveButton(R.string.launch_location_settings, (dialog, id) -> {
                startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            });
            builder.setNegativeButton(R.string.cancel, null);

            builder.show();
        } else {
            // Update location immediately
            dataModel.checkPosition(this, true);
        }
    }
}
