/*
 * Edits one alarm definition through a form. initViews loads an existing definition by the
 * activity's "id" extra as a working copy, or creates a new one, and binds each control so that
 * changes are written straight into that copy. Sound choices go through system pickers started
 * with result launchers; their callbacks update the sound type, URI and labels, and restore the
 * earlier sound type when a pick is cancelled or returns nothing. Offsets come from an hour/minute
 * picker dialog that reports back through onHmPick, and every edit refreshes a preview of the next
 * event and alarm time. Saving, from the menu or canGoBack, checks the name, then either registers
 * the new definition or copies the working fields onto the original, and schedules the alarm.
 */
package com.welbelia.sunalarm;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welbelia.sunalarm.HMPicker.ScrollHMPickerBuilder;
import com.welbelia.sunalarm.HMPicker.ScrollHMPickerDialog;
import com.welbelia.sunalarm.databinding.FragmentAddAlarmBinding;
import com.welbelia.sunalarm.logging.FileLog;
import com.welbelia.sunalarm.model.AlarmDefinition;
import com.welbelia.sunalarm.model.AlarmDefinitionFormatter;
import com.welbelia.sunalarm.model.AlarmDefinitionManager;
import com.welbelia.sunalarm.model.AlarmScheduler;
import com.welbelia.sunalarm.model.DataModel;
import com.welbelia.sunalarm.model.ScheduledAlarm;
import com.welbelia.sunalarm.model.SelectedWeekdays;

import java.io.File;
import java.io.IOException;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * Acts as the click listener for the seven weekday buttons and as the pick listener for the offset
 * dialog. Every edit goes into alarmDefinition, and the original is touched only when save
 * succeeds.
 */
public class AlarmFragment extends Fragment implements View.OnClickListener, ScrollHMPickerDialog.PickListener {
    private static final String TAG = "AlarmFragment";

    /**
     * Valid only between onCreateView and onDestroyView, which sets it back to null. Callbacks
     * that run outside that window would find no views.
     */
    private FragmentAddAlarmBinding binding;
    /**
     * Holds the seven weekday buttons in display order. A button's position is turned into a
     * Calendar day number by the first-day-of-week rule used in initViews and onClick.
     */
    private Button[] weekdayButtons;

    /**
     * Working copy that every control writes into. It is either a copy of the stored definition or
     * a fresh one created in initViews.
     */
    private AlarmDefinition alarmDefinition;
    /**
     * Null when a new alarm is being created. save uses this null to choose between adding the
     * working copy and copying its fields back onto this instance.
     */
    private AlarmDefinition originalAlarmDefinition;

    /**
     * Sound type that was in effect before a picker was opened, or UNDEF if none has been recorded
     * yet. The cancel and empty-result paths restore it, but only when it is defined and differs
     * from the current type.
     */
    private AlarmDefinition.NotificationSoundType previousNotificationSoundType = AlarmDefinition.NotificationSoundType.UNDEF;
    private Uri pendingRingtone;

    private enum Action {
        SelectRingtone,
        SelectMusic
    }

    /**
     * Pending sound action that requestPermissionLauncher runs once the permission dialog returns.
     * checkStoragePermissions sets it before it asks for the permission.
     */
    private Action permittedAction;
    private TextToSpeech tts;
    /**
     * Unit suffixes used by formatOffset. They are filled in initViews, so they must be set before
     * any offset text is built.
     */
    private String hoursLabel;
    private String minutesLabel;
    private boolean mustExplain = true;

    /**
     * Adds the save item to the host activity's menu. Selecting it runs save, and a failed save
     * returns false, which leaves the item event unconsumed.
     */
    private final MenuProvider menuProvider = new MenuProvider(){

        @Override
        public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
            menuInflater.inflate(R.menu.menu_save, menu);
        }

        @Override
        public boolean onMenuItemSelected(MenuItem menuItem) {
            if (menuItem.getItemId() == R.id.action_save) {
                return save();
            }
            return false;
        }
    };
    /**
     * Result launchers must be registered while the fragment is being constructed, which these
     * field initializers do. Any extra missing from the result keeps the current value, and a
     * missing type falls back to sunrise.
     */
    ActivityResultLauncher<Intent> selectEventTypeLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),

            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = result.getData();
                    if (intent != null)
                    {
                        int selectedEventType = intent.getIntExtra("SelectedEventType", AlarmDefinition.AlarmEventType.SUNRISE.getValue());
                        // The typed name is stored before the type changes. The field is then
                        // refilled from the definition, so the form shows whatever name the
                        // definition holds after setType.
                        alarmDefinition.setName(binding.cardAlarmNew.nameValue.getText().toString().trim());
                        alarmDefinition.setType(AlarmDefinition.AlarmEventType.fromInteger(selectedEventType));
                        double altitude = alarmDefinition.getAltitude();
                        double altitudeResult = intent.getDoubleExtra("Altitude", altitude);
                        alarmDefinition.setAltitude(altitudeResult);
                        double timeOfDayResult = intent.getDoubleExtra("TimeOfDay", alarmDefinition.getTimeOfDay());
                        alarmDefinition.setTimeOfDay(timeOfDayResult);
                        String text = AlarmDefinitionFormatter.getAlarmDefinitionFormatter().getEventName(alarmDefinition);
                        binding.cardAlarmNew.selectEventButton.setText(text);
                        binding.cardAlarmNew.nameValue.setText(alarmDefinition.getName());
                        updatePreview();

                    }
                }
            }
    );


    /**
     * Handles the system ringtone picker. It updates the stored sound URI and the label; when the
     * result holds no URI it falls back to the earlier sound type and clears the URI.
     */
    ActivityResultLauncher<Intent> selectRingtoneLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),

            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = result.getData();
                    if (intent != null)
                    {
                        Uri ringtone = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                        if (ringtone != null) {
                            String ringtoneName;
                            String ringtoneString = ringtone.toString();
                            // An empty URI string is stored as the "NONE" marker rather than as an
                            // empty string, because other code compares against "NONE".
                            if (ringtoneString.isEmpty()) {
                                alarmDefinition.setSoundUriString("NONE");
                                ringtoneName = getString(R.string.no_sound);
                            }
                            else {
                                pendingRingtone = ringtone;
                                alarmDefinition.setSoundUriString(ringtoneString);
                                // The URI is stored before the title lookup. If the system cannot
                                // resolve a Ringtone, the label reads no-sound while the URI stays
                                // saved.
                                Ringtone selectedRingtone = RingtoneManager.getRingtone(getActivity(), Uri.parse(ringtoneString));
                                if (selectedRingtone != null) {
                                    ringtoneName = selectedRingtone.getTitle(getActivity());
                                } else {
                                    ringtoneName = getString(R.string.no_sound);
                                }
                            }
                            binding.cardAlarmNew.alarmSoundValue.setText(ringtoneName);
                        }
                        else {
                            // Example: previous type MUSIC and current type RINGTONE puts MUSIC
                            // back. If the previous type was UNDEF, or was already RINGTONE, the
                            // type drops to NONE.
                            if (previousNotificationSoundType != AlarmDefinition.NotificationSoundType.UNDEF &&
                                    previousNotificationSoundType != alarmDefinition.getNotificationSoundType()) {
                                alarmDefinition.setNotificationSoundType(previousNotificationSoundType);
                            }
                            else {
                                alarmDefinition.setNotificationSoundType(AlarmDefinition.NotificationSoundType.NONE);
                            }
                            alarmDefinition.setSoundUriString("NONE");
                            binding.cardAlarmNew.alarmSoundValue.setText(getString(R.string.no_sound));
                            updateNotificationTypeRadioButtons();
                        }
                    }
                }
                else if (result.getResultCode() == Activity.RESULT_CANCELED) {
                    // On cancel, the type is reverted only when no ringtone URI is stored yet. A
                    // ringtone chosen earlier keeps the RINGTONE type.
                    revertToPreviousNotificationSoundType(alarmDefinition.getSoundUriString());
                }
            }

    );

    /**
     * Handles the document picker for music. It keeps read access to the chosen URI, shows its
     * title, and copies the file into app storage, so the stored music URI is a local path rather
     * than the content URI.
     */
    ActivityResultLauncher<Intent> selectMusicLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),

            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null)
                    {
                        Uri uri = data.getData();
                        if (uri != null) {
                            Context context = getActivity();
                            if (context != null) {
                                // Taking a persistable permission keeps the document readable
                                // after the app restarts. The logged count is the number of URIs
                                // the app now holds.
                                if ((data.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) > 0) {
                                    ContentResolver contentResolver = context.getContentResolver();
                                    contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    int count = contentResolver.getPersistedUriPermissions().size();
                                    FileLog.i("BLA", String.valueOf(count));
                                }
                            }
                            // The title is read and stored before the copy is made. If the lookup
                            // throws, the label shows "???" and the stored title is left
                            // unchanged.
                            try {
                                String titleAndArtist = Helpers.getFormattedMusicInfo(getContext(), uri);
                                binding.cardAlarmNew.alarmMusicValue.setText(titleAndArtist);
                                alarmDefinition.setMusicTitle(titleAndArtist);
                            }
                            catch (Exception ex) {
                                FileLog.e(TAG, "Failed to retrieve artist and title: " + ex.getMessage());
                                FirebaseCrashlytics.getInstance().log("Failed to retrieve artist and title");
                                FirebaseCrashlytics.getInstance().recordException(ex);
                                binding.cardAlarmNew.alarmMusicValue.setText("???");
                            }
                            Context applicationContext = getContext();
                            if (applicationContext != null) {
                                // If the copy fails, the music URI keeps its old value and a
                                // dialog tells the user, but the title and label set above stay
                                // changed.
                                String path = copyUri(applicationContext, uri);
                                if (path != null) {
                                    alarmDefinition.setMusicUriString(path);
                                } else {
                                    FirebaseCrashlytics.getInstance().log("Failed to copy sound file: " + uri);
                                    new AlertDialog.Builder(applicationContext)
                                            .setMessage(R.string.copy_sound_failed)
                                            .setPositiveButton(R.string.ok, (dialog, which) -> {
                                            })
                                            .show();
                                }
                            }
                        }
                    }
                }
                else if (result.getResultCode() == Activity.RESULT_CANCELED) {
                    // Cancelling reverts the sound type only when no music file is stored yet.
                    revertToPreviousNotificationSoundType(alarmDefinition.getMusicUriString());
                }
            }

    );

    /**
     * The pending action runs whether or not the permission was granted; isGranted is never read.
     * If access is missing, the picker itself is what the user meets next.
     */
    ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                        // Only the two Action values exist, so either the ringtone picker or the
                        // music picker opens here.
                        switch (permittedAction) {
                            case SelectRingtone:
                                selectRingtone();
                                break;
                            case SelectMusic:
                                selectMusic();
                                break;
                        }
                    }
                );

    /**
     * Probes read access by querying the URI; a SecurityException marks access as denied, and any
     * other exception is ignored. It returns true whenever the storage permission is already
     * granted. Otherwise it starts the rationale dialog or the permission request and returns the
     * probe result.
     */
    private boolean checkStoragePermissions(@NonNull Context applicationContext, Uri uri, Action action) {
        final String READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;

        boolean hasAccess = true;
        // Try to read a file in the directory
        try {
            String[] projection = {MediaStore.Audio.Media.DATA};
            Cursor cursor = applicationContext.getContentResolver().query(
                    uri,
                    projection, null, null, null);

            if (cursor != null) {
                cursor.close();
            }
        } catch (SecurityException e) {
            // If a `SecurityException` is thrown, we typically do not have access.
            FirebaseCrashlytics.getInstance().log("Security exception in AlarmFragment::checkPermissions");
            FirebaseCrashlytics.getInstance().recordException(e);
            hasAccess = false;
        } catch (Exception e) {
            // If any other exception occurs, you can handle it differently.
        }

        // Stored before any request is started, so the permission callback knows which picker to
        // open.
        permittedAction = action;

        // Check the storage permission
        if (ContextCompat.checkSelfPermission(applicationContext, READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When a rationale should be shown, a dialog lets the user agree, which starts the
            // request. Declining falls back to the default alarm ringtone.
            FragmentActivity activity = getActivity();
            if (activity != null &&
                    ActivityCompat.shouldShowRequestPermissionRationale(activity, READ_EXTERNAL_STORAGE)) {
                new AlertDialog.Builder(getContext())
                        .setMessage(R.string.storage_permission_needed)
                        .setPositiveButton(R.string.set, (dialog, which) -> requestPermissionLauncher.launch(READ_EXTERNAL_STORAGE))
                        .setNegativeButton(R.string.no, (dialog, which) -> {
                            Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                            setSoundName(defaultUri);
                            // A default URI that has a scheme goes through copyUri, so the stored
                            // string becomes a local file path when the copy works.
                            setSoundUriString(defaultUri);
                        })
                        .show();
            } else {
                // You can directly ask for the permission.
                // The registered ActivityResultCallback gets the result of this request.
                requestPermissionLauncher.launch(READ_EXTERNAL_STORAGE);
            }
            return hasAccess;
        }
        return true;
    }

    /**
     * Copies the content behind sourceUri into the app's files directory under the name Helpers
     * reports. It returns the absolute path of the copy, or null when the name would land outside
     * that directory or saving fails.
     */
    private String copyUri(Context context, Uri sourceUri) {
        File destDir = context.getFilesDir();
        String fileName = Helpers.getFileName(context, sourceUri);
        // A name such as "../x.mp3" canonicalises to a path outside the files directory and is
        // refused before anything is written.
        if (fileName != null && !isInsideDir(destDir, new File(destDir, fileName))) {
            return null;
        }
        boolean res = Helpers.saveFile(context, sourceUri,
                destDir.getAbsolutePath(), fileName);
        if (res) {
            // The returned path has no URI scheme. initViews and setSoundUriString rely on that to
            // treat it as local.
            return destDir.getAbsolutePath() + "/" + fileName;
        }
        else {
            return null;
        }
    }

    /**
     * Compares canonical paths, so ".." parts and symlinks are resolved first. The trailing
     * separator keeps a sibling such as "files2/a" from matching "files". Any IOException counts
     * as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(dirPath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Splits a non-negative minute count into hours and minutes and leaves out a zero part. With
     * labels "h" and "m": 135 gives "2h 15m", 60 gives "1h", 45 gives "45m", and 0 gives "0m".
     * Callers pass Math.abs of the offset.
     */
    private String formatOffset(int offsetMinutes) {
        int hours = offsetMinutes / 60;
        int minutes = offsetMinutes - hours * 60;
        String offsetString;
        if (hours == 0) {
            offsetString = String.format(Locale.getDefault(), "%d%s", minutes, minutesLabel);
        }
        else {
            if (minutes == 0) {
                offsetString = String.format(Locale.getDefault(), "%d%s", hours, hoursLabel);
            }
            else {
                offsetString = String.format(Locale.getDefault(), "%d%s %d%s",
                        hours, hoursLabel,
                        minutes, minutesLabel);
            }
        }
        return offsetString;
    }

    /**
     * Uses the decor view's window token, so the soft keyboard is hidden whichever view holds
     * focus. It is called when the name field loses focus.
     */
    private void hideKeyboard() {
        Activity activity = getActivity();
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
            }
        }
    }

    /**
     * Speaks the current text of the name field, not the saved name, and does nothing when the
     * field is empty. QUEUE_FLUSH cuts off any speech still playing.
     */
    private void readEventName() {
        String eventName = binding.cardAlarmNew.nameValue.getText().toString();
        if (!eventName.isEmpty()) {
            Context context = getContext();
            if (context != null) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                int percentage = sharedPreferences.getInt("TTS_VOLUME_PERCENTAGE_VALUE", 75);
                // The preference holds a whole percentage, 75 by default. Dividing by 100.0 keeps
                // the fraction, so 75 becomes 0.75.
                float volume = (float)(percentage / 100.);
                Bundle params = new Bundle();
                params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, volume);
                tts.speak(eventName, TextToSpeech.QUEUE_FLUSH, params, "bla");
            }
        }
    }

    /**
     * Restores the previous sound type only when the given URI is null, empty or "NONE", meaning
     * nothing was ever picked for that sound type. Otherwise the new type stays. The radio buttons
     * are then synced to the result.
     */
    private void revertToPreviousNotificationSoundType(String soundUri) {
        if (soundUri == null || soundUri.isEmpty() ||
                soundUri.equalsIgnoreCase("NONE")) {
            if (previousNotificationSoundType != AlarmDefinition.NotificationSoundType.UNDEF &&
                    previousNotificationSoundType != alarmDefinition.getNotificationSoundType()) {
                alarmDefinition.setNotificationSoundType(previousNotificationSoundType);
            } else {
                alarmDefinition.setNotificationSoundType(AlarmDefinition.NotificationSoundType.NONE);
            }
            updateNotificationTypeRadioButtons();
        }
    }

    /**
     * Returns false and focuses the name field when the trimmed name is empty, so both the menu
     * and canGoBack stop. Otherwise it saves and schedules the working copy and returns true.
     */
    private boolean save() {
        boolean result = true;
        boolean isNew = originalAlarmDefinition == null;
        String name = binding.cardAlarmNew.nameValue.getText().toString().trim();
        if (name.isEmpty()) {
            showErrorDialog(R.string.error, R.string.name_empty);
            binding.cardAlarmNew.nameValue.requestFocus();
            result = false;
        }
        else {
            alarmDefinition.setName(name);
            // The working copy is saved for both new and edited alarms before being added or
            // copied back.
            alarmDefinition.save();
            if (isNew) {
                AlarmDefinitionManager.add(alarmDefinition);
            }
            else {
                // The fields are copied one by one onto the instance that findById returned, so
                // code holding that instance sees the edits. A new field on AlarmDefinition needs
                // a line here too, or edits to it are lost.
                originalAlarmDefinition.setType(alarmDefinition.getType());
                originalAlarmDefinition.setName(alarmDefinition.getName());
                originalAlarmDefinition.setOffsetMinutes(alarmDefinition.getOffsetMinutes());
                originalAlarmDefinition.setActive(alarmDefinition.isActive());
                originalAlarmDefinition.setShowNotification(alarmDefinition.isShowNotification());
                originalAlarmDefinition.setNotificationSoundType(alarmDefinition.getNotificationSoundType());
                originalAlarmDefinition.setSoundUriString(alarmDefinition.getSoundUriString());
                originalAlarmDefinition.setMusicUriString(alarmDefinition.getMusicUriString());
                originalAlarmDefinition.setMusicTitle(alarmDefinition.getMusicTitle());
                originalAlarmDefinition.setUseOffset(alarmDefinition.useOffset());
                originalAlarmDefinition.setNameSetByUser(alarmDefinition.isNameSetByUser());
                originalAlarmDefinition.setVibrate(alarmDefinition.mustVibrate());
                originalAlarmDefinition.setSelectedWeekdays(alarmDefinition.getSelectedWeekdays());
                originalAlarmDefinition.setAltitude(alarmDefinition.getAltitude());
                originalAlarmDefinition.setTimeOfDay(alarmDefinition.getTimeOfDay());
            }
            // The working copy is scheduled even when editing; the original now holds the same
            // values.
            AlarmScheduler.getAlarmScheduler().scheduleAlarm(alarmDefinition);
        }
        return result;
    }

    /**
     * Opens the document picker limited to openable audio files of the listed types. If no app can
     * handle the intent, a dialog is shown, and its OK button reverts the sound type as a cancel
     * would.
     */
    private void selectMusic() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("audio/*");
        String[] mimeTypes = { "audio/mpeg", "audio/mp3", "audio/x-wav", "audio/ogg" };
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);

        try {
            selectMusicLauncher.launch(intent);
        } catch (ActivityNotFoundException e) {
            Context context = getContext();
            if (context != null) {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.no_file_manager_title)
                        .setMessage(R.string.no_file_manager_message)
                        .setPositiveButton(R.string.ok, (dialog, which) -> {
                            revertToPreviousNotificationSoundType(alarmDefinition.getMusicUriString());
                        })
                        .show();
            }
        }
    }

    /**
     * Asks the system picker for alarm sounds. The current URI is passed so the picker can mark it
     * as selected, except when the stored value is the "NONE" marker.
     */
    private void selectRingtone() {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.select_alarm_sound));
        String currentRingtone = alarmDefinition.getSoundUriString();
        if (!currentRingtone.equals("NONE")) {
            Uri currentRingtoneUri = Uri.parse(currentRingtone);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, currentRingtoneUri);
        }
        selectRingtoneLauncher.launch(intent);
    }

    /**
     * Chooses the dark or light icon resource and places it to the left of the radio button's
     * text. setCompoundDrawables uses the drawable's existing bounds, so they are set to its
     * intrinsic size first.
     */
    private void setDrawable(Context context, RadioButton button, int defaultResource, int darkResource, boolean darkTheme) {
        if (context != null ) {
            Drawable drawable = ResourcesCompat.getDrawable(context.getResources(),
                    darkTheme ? darkResource : defaultResource, null);
            if (drawable != null) {
                int h = drawable.getIntrinsicHeight();
                int w = drawable.getIntrinsicWidth();
                drawable.setBounds( 0, 0, w, h );
                button.setCompoundDrawables(drawable, null, null, null);
            }
        }
    }

    /**
     * Shows the title of the ringtone behind the URI, or the no-sound text when the system cannot
     * resolve one. It does not change the stored URI.
     */
    private void setSoundName(Uri soundUri) {
        String soundName;
        Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), soundUri);
        if (ringtone != null) {
            soundName = ringtone.getTitle(getActivity());
        } else {
            soundName = getString(R.string.no_sound);
        }
        binding.cardAlarmNew.alarmSoundValue.setText(soundName);
    }

    /**
     * A URI without a scheme, such as a local path, is stored as it is. One with a scheme is first
     * copied into app storage and its local path stored. If the copy fails, the stored value is
     * left unchanged. Nothing happens without a context.
     */
    private void setSoundUriString(Uri soundUri) {
        Context context = getContext();
        if (context != null) {
            String uriScheme = soundUri.getScheme();
            if (uriScheme == null || uriScheme.isEmpty()) {
                alarmDefinition.setSoundUriString(soundUri.toString());
            }
            else {
                String path = copyUri(context, soundUri);
                if (path != null) {
                    alarmDefinition.setSoundUriString(path);
                } else {
                    FirebaseCrashlytics.getInstance().log("Failed to copy sound file: " + soundUri);
                }
            }
        }
    }

    /**
     * Opens the hour/minute picker preset to the given non-negative offset, so 95 minutes shows 1
     * hour and 35 minutes. The chosen value comes back through onHmPick.
     */
    private void showOffsetPicker(int offset) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            int hours = offset / 60;
            int minutes = offset - hours * 60;
            ScrollHMPickerBuilder builder = new ScrollHMPickerBuilder(
                    activity.getSupportFragmentManager(), this);
            // onHmPick receives this reference back but does not check it.
            builder.setReference(255);
            builder.setTime(hours, minutes);
            builder.setAutoStep(true);
            builder.setColorNormal(R.attr.colorOnSurface);
            builder.setColorSelected(R.attr.colorPrimary);
            builder.setColorBackground(R.attr.colorSurface);
            builder.setDismissListener(dialog -> {
            });
            builder.show();
        }
    }

    /**
     * Checks the radio button that matches the current sound type. The ringtone and music buttons
     * are the same views that show the sound and music names, and UNDEF checks no button.
     */
    private void updateNotificationTypeRadioButtons() {
        switch (alarmDefinition.getNotificationSoundType()) {
            case NONE:
                binding.cardAlarmNew.alarmNoSound.setChecked(true);
                break;
            case RINGTONE:
                binding.cardAlarmNew.alarmSoundValue.setChecked(true);
                break;
            case MUSIC:
                binding.cardAlarmNew.alarmMusicValue.setChecked(true);
                break;
            case VOICE:
                binding.cardAlarmNew.alarmReadEventName.setChecked(true);
                break;
        }
    }

    /**
     * Builds a scheduled alarm from the working copy, so unsaved edits show up at once. When none
     * can be created, both time fields show "-".
     */
    private void updatePreview() {
        ScheduledAlarm scheduledAlarm = ScheduledAlarm.createScheduledAlarm(alarmDefinition);
        binding.cardPreviewAlarm.nextEventLabel.setText(
                String.format(Locale.getDefault(), getString(R.string.next_event_label),
                        AlarmDefinitionFormatter.getAlarmDefinitionFormatter().getEventName(alarmDefinition)
                        ));
        binding.cardPreviewAlarm.nextEventValue.setText(scheduledAlarm != null ? DataModel.getDataModel().formatDateTime(scheduledAlarm.getEventMillis()) : "-");
        binding.cardPreviewAlarm.alarmTimeValue.setText(scheduledAlarm != null ? DataModel.getDataModel().formatDateTime(scheduledAlarm.getAlarmMillis()) : "-");
    }

    /**
     * Going back is allowed only if save succeeds, so leaving the screen also saves and schedules
     * the alarm.
     */
    public boolean canGoBack() {
        return this.save();
    }

    /**
     * Wiring depends on an activity being attached; without one, only the two sound click
     * listeners are set. Definition fields are written into the views before their change
     * listeners are attached, so loading the form does not write back or refresh the preview
     * mid-way.
     */
    protected void initViews() {
        // Launch the ringtone picker
        binding.cardAlarmNew.alarmSoundValue.setOnClickListener((view) -> {
            selectRingtoneHandler();
        });

        // Launch the file picker
        binding.cardAlarmNew.alarmMusicValue.setOnClickListener((view) -> {
            selectMusicHandler();
        });

        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = activity.getIntent();
            long id;
            // The alarm is edited through a copy, so changes reach the stored definition only when
            // save copies them back.
            if (intent != null && intent.hasExtra("id")) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    id = bundle.getLong("id");
                    originalAlarmDefinition = AlarmDefinitionManager.findById(id);
                    alarmDefinition = new AlarmDefinition(originalAlarmDefinition);
                }
            }
            hoursLabel = getString(R.string.hours_label);
            minutesLabel = getString(R.string.minutes_label);
            // A new definition is saved as soon as it is created, before the user saves the form.
            if (alarmDefinition == null) {
                alarmDefinition = new AlarmDefinition();
                alarmDefinition.save();
            }

            ArrayAdapter<CharSequence> beforeAfterAdapter = ArrayAdapter.createFromResource(activity,
                    R.array.before_after, android.R.layout.simple_spinner_item);
            beforeAfterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            ArrayAdapter<CharSequence> atAdapter = ArrayAdapter.createFromResource(activity,
                    R.array.at, android.R.layout.simple_spinner_item);
            atAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            boolean darkTheme = DataModel.getDataModel().useDarkTheme(getContext());

            // User input elements
            binding.cardAlarmNew.nameValue.setText(alarmDefinition.getName());
            binding.cardAlarmNew.vibrateCheckbox.setChecked(alarmDefinition.mustVibrate());

            // Handle type of notification sound
            Context context = getContext();
            setDrawable(context, binding.cardAlarmNew.alarmNoSound, R.drawable.ic_block_black_24dp, R.drawable.ic_block_white_24dp, darkTheme);
            setDrawable(context, binding.cardAlarmNew.alarmSoundValue, R.drawable.ic_notifications_black_24dp, R.drawable.ic_notifications_white_24dp, darkTheme);
            setDrawable(context, binding.cardAlarmNew.alarmReadEventName, R.drawable.ic_record_voice_over_black_24dp, R.drawable.ic_record_voice_over_white_24dp, darkTheme);
            updateNotificationTypeRadioButtons();
            // Only checking a button changes the type. Unchecking is ignored because another
            // button's listener or handler sets the new type.
            binding.cardAlarmNew.alarmNoSound.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    alarmDefinition.setNotificationSoundType(AlarmDefinition.NotificationSoundType.NONE);
                }
            });

            binding.cardAlarmNew.alarmReadEventName.setOnClickListener((buttonView) -> {
                readEventName();
            });

            // Selecting voice also speaks the name as a sample. Clicking the already checked
            // button speaks it again through the click listener above.
            binding.cardAlarmNew.alarmReadEventName.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    alarmDefinition.setNotificationSoundType(AlarmDefinition.NotificationSoundType.VOICE);
                    readEventName();
                }
            });

            // Shows the stored ringtone's title and stores the string back in the form Uri gives
            // it after parsing.
            String currentRingtoneUriString = alarmDefinition.getSoundUriString();
            if (!currentRingtoneUriString.equals("NONE")) {
                pendingRingtone = Uri.parse(currentRingtoneUriString);
                setSoundName(pendingRingtone);
                alarmDefinition.setSoundUriString(pendingRingtone.toString());
            } else {
                binding.cardAlarmNew.alarmSoundValue.setText(getString(R.string.no_sound));
            }

            setDrawable(context, binding.cardAlarmNew.alarmMusicValue, R.drawable.ic_music_note_black_24dp, R.drawable.ic_music_note_white_24dp, darkTheme);
            String currentMusicUriString = alarmDefinition.getMusicUriString();
            String currentMusic;
            // Empty or "NONE" means no music was chosen, and the button shows its prompt text.
            if (currentMusicUriString.isEmpty() || currentMusicUriString.equals("NONE")) {
                binding.cardAlarmNew.alarmMusicValue.setText(getString(R.string.select_music_button_text));
            } else {
                currentMusic = alarmDefinition.getMusicTitle();
                if (currentMusic == null || currentMusic.isEmpty())
                {
                    Uri currentMusicUri =Uri.parse(currentMusicUriString);
                    // Check permission
                    String scheme = currentMusicUri.getScheme();
                    // A stored title is used when present. Only a URI with a scheme and passing
                    // Helpers.checkUri is read for track info; local paths made by copyUri have no
                    // scheme and fall back to the prompt text when no title is stored.
                    if (scheme != null && !scheme.isEmpty()) {
                        // URI is external, so we need to check permissions
                        if (Helpers.checkUri(context, currentMusicUri)) {
                            currentMusic = Helpers.getFormattedMusicInfo(getContext(), currentMusicUri);
                        }
                    }
                }

                if (currentMusic == null || currentMusic.isEmpty()) {
                    binding.cardAlarmNew.alarmMusicValue.setText(getString(R.string.select_music_button_text));
                }
                else {
                    binding.cardAlarmNew.alarmMusicValue.setText(currentMusic);
                }
            }
            binding.cardAlarmNew.showNotification.setChecked(alarmDefinition.isShowNotification());

            binding.cardAlarmNew.nameValue.setOnFocusChangeListener((v, hasFocus) -> {
                if(!hasFocus) {
                    hideKeyboard();
                }
            });

            // At-event mode hides the offset controls. The stored offset is kept, so switching
            // back restores it.
            if (!alarmDefinition.useOffset()) {
                binding.cardAlarmNew.atEventRadio.setChecked(true);
                binding.cardAlarmNew.offsetLayout.setVisibility(View.GONE);
            } else {
                binding.cardAlarmNew.beforeAfterEventRadio.setChecked(true);
            }

            // The button always shows the size of the offset; its sign lives in the before/after
            // spinner.
            binding.cardAlarmNew.offsetButton.setText(formatOffset(Math.abs(alarmDefinition.getOffsetMinutes())));
            binding.cardAlarmNew.offsetButton.setOnClickListener((view) -> {
                showOffsetPicker(Math.abs(alarmDefinition.getOffsetMinutes()));
            });

            // Switching to offset mode with a zero offset opens the picker at once, so an offset
            // gets chosen. Returning to at-event mode moves focus away from the offset controls.
            binding.cardAlarmNew.atEventRadio.setOnCheckedChangeListener((buttonView, isChecked) -> {
                alarmDefinition.setUseOffset(!isChecked);
                binding.cardAlarmNew.offsetLayout.setVisibility(isChecked? View.GONE: View.VISIBLE);
                updatePreview();
                // Make sure to set focus on some other view to prevent the possibility
                // that the user inserts input in the preset elements
                if (isChecked) {
                    binding.cardAlarmNew.topLayout.requestFocus();
                }
                else {
                    // If offset is 0 we need to show the offset dialog.
                    int offset = alarmDefinition.getOffsetMinutes();
                    if (offset == 0) {
                        showOffsetPicker(offset);
                    }
                }
            });
            binding.cardAlarmNew.topLayout.requestFocus();
            String eventName = AlarmDefinitionFormatter.getAlarmDefinitionFormatter().getEventName(alarmDefinition);
            binding.cardAlarmNew.selectEventButton.setText(eventName);
            binding.cardAlarmNew.selectEventButton.setOnClickListener((view)-> {
                Intent intentSelectEventType = new Intent(getActivity(), SelectEventTypeActivity.class);
                int selectedEventValue = alarmDefinition.getType().getValue();
                intentSelectEventType.putExtra("SelectedEventType", selectedEventValue);
                intentSelectEventType.putExtra("Altitude", alarmDefinition.getAltitude());
                intentSelectEventType.putExtra("TimeOfDay", alarmDefinition.getTimeOfDay());
                selectEventTypeLauncher.launch(intentSelectEventType);
            });
            // Position 0 stands for a negative or zero offset and position 1 for a positive one,
            // so an offset of -30 selects 0.
            binding.cardAlarmNew.beforeAfterSpinner.setSelection(alarmDefinition.getOffsetMinutes() <= 0? 0: 1);
            binding.cardAlarmNew.beforeAfterSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent,
                                           View view, int pos, long id) {
                    // Keeps the size and applies the spinner's sign, so 45 with position 0 becomes
                    // -45. A zero offset stays zero either way.
                    int before_after = binding.cardAlarmNew.beforeAfterSpinner.getSelectedItemPosition() == 0 ? -1 : 1;

                    int offsetMinutes = alarmDefinition.getOffsetMinutes();
                    offsetMinutes = before_after * Math.abs(offsetMinutes);
                    alarmDefinition.setOffsetMinutes(offsetMinutes);
                    updatePreview();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            binding.cardAlarmNew.vibrateCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                alarmDefinition.setVibrate(isChecked);
            });
            binding.cardAlarmNew.showNotification.setOnCheckedChangeListener((buttonView, isChecked) -> {
                alarmDefinition.setShowNotification(isChecked);
            });

            weekdayButtons = new Button[]{
                    binding.cardAlarmNew.weekday1Button,
                    binding.cardAlarmNew.weekday2Button,
                    binding.cardAlarmNew.weekday3Button,
                    binding.cardAlarmNew.weekday4Button,
                    binding.cardAlarmNew.weekday5Button,
                    binding.cardAlarmNew.weekday6Button,
                    binding.cardAlarmNew.weekday7Button,
            };

            // The short weekday names are indexed by Calendar day numbers 1 to 7.
            String[] weekdays = DateFormatSymbols.getInstance().getShortWeekdays();
            SelectedWeekdays selectedWeekdays = alarmDefinition.getSelectedWeekdays();

            Calendar calendar = Calendar.getInstance();
            boolean sundayFirst = calendar.getFirstDayOfWeek() == Calendar.SUNDAY;
            int weekday = 1; // Java convention: SUNDAY == 1, SATURDAY == 7
            int index;
            for (Button button: weekdayButtons) {
                button.setOnClickListener(this);
                // If the week starts on Sunday, button n shows day n. Otherwise n % 7 + 1 shifts
                // by one: button 1 gives day 2 (Monday), button 6 gives day 7 (Saturday) and
                // button 7 gives day 1 (Sunday).
                index = sundayFirst ? weekday : weekday % 7 + 1;
                button.setText(weekdays[index]);
                button.setSelected(selectedWeekdays.isSelected(index));
                ++weekday;
            }

            updatePreview();
        }
    }

    /**
     * Toggles a weekday button when one is clicked, then rebuilds the whole selected-day set from
     * all seven button states, using the same position-to-day mapping as initViews. A click from
     * any other view rebuilds the set without toggling.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.weekday_1_button || id == R.id.weekday_2_button
                || id == R.id.weekday_3_button || id == R.id.weekday_4_button
                || id == R.id.weekday_5_button || id == R.id.weekday_6_button
                || id == R.id.weekday_7_button) {
            view.setSelected(!view.isSelected());
        }

        // Create SelectedWeekdays object based on the selected weekdays
        SelectedWeekdays selectedWeekdays = new SelectedWeekdays(0);
        Calendar calendar = Calendar.getInstance();
        boolean sundayFirst = calendar.getFirstDayOfWeek() == Calendar.SUNDAY;
        int index, weekday = 1; // Java convention, SUNDAY == 1, SATURDAY == 7
        // Loops over all seven button positions. The position is turned into a Calendar day number
        // by the same rule initViews uses.
        while (weekday <= 7) {
            if (weekdayButtons[weekday - 1].isSelected()) {
                index = sundayFirst ? weekday : weekday % 7 + 1;
                selectedWeekdays.selectWeekday(index);
            }
            ++weekday;
        }
        // The set is replaced rather than changed in place, so it always matches the buttons.
        alarmDefinition.setSelectedWeekdays(selectedWeekdays);
        updatePreview();
    }

    /**
     * Adds the save menu to the host activity when the fragment is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requireActivity().addMenuProvider(menuProvider);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentAddAlarmBinding.inflate(inflater, container, false);
        // The form is built before the speech engine exists. A voice sample requested during setup
        // would find tts still null.
        initViews();
        // The engine starts asynchronously. On success it tries the first app locale and falls
        // back to US English when that locale's data is missing or unsupported. On failure the
        // voice option is disabled.
        tts = new TextToSpeech(getContext(), status -> {
            if (status == TextToSpeech.SUCCESS) {
                Context context = getContext();
                if (context != null) {
                    Locale locale = context.getResources().getConfiguration().getLocales().get(0);
                    int result = tts.setLanguage(locale);

                    if (result == TextToSpeech.LANG_MISSING_DATA
                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        FileLog.e("error", "This Language is not supported");
                        tts.setLanguage(Locale.US);
                    }
                }
            } else {
                FileLog.e("error", "TTS initilization Failed!");
                binding.cardAlarmNew.alarmReadEventName.setEnabled(false);
            }
        });
        return binding.getRoot();
    }

    /**
     * Shuts the speech engine down with the view that created it and drops the binding so its
     * views can be released.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        tts.shutdown();
        binding = null;
    }

    /**
     * Combines the picked time with the spinner's sign: 1 hour 30 with position 0 gives -90, and
     * with position 1 gives 90. The button then shows 1h 30m using the unit labels.
     */
    @Override
    public void onHmPick(int reference, int hours, int minutes) {
        int beforeAfter = binding.cardAlarmNew.beforeAfterSpinner.getSelectedItemPosition() == 0? -1: 1;
        int offsetMinutes = beforeAfter * (hours * 60 + minutes);
        alarmDefinition.setOffsetMinutes(offsetMinutes);
        binding.cardAlarmNew.offsetButton.setText(formatOffset(Math.abs(alarmDefinition.getOffsetMinutes())));
        updatePreview();
    }

    /**
     * Saves the data model whenever the fragment pauses, whether or not the form was saved.
     */
    @Override
    public void onPause() {
        super.onPause();
        DataModel.getDataModel().save();
    }

    /**
     * Switches the sound type to MUSIC. The file picker opens only when no music file is stored
     * yet or MUSIC was already the type; otherwise selecting the row just reuses the stored file.
     * When the picker opens, the earlier type is recorded so a cancel can restore it.
     */
    protected void selectMusicHandler() {
        boolean useOldSelectionWhenCanceled = false;
        AlarmDefinition.NotificationSoundType notificationSoundType = alarmDefinition.getNotificationSoundType();
        String currentMusicUriString = alarmDefinition.getMusicUriString();
        if (currentMusicUriString.isEmpty() || currentMusicUriString.equals("NONE") || notificationSoundType == AlarmDefinition.NotificationSoundType.MUSIC) {
            useOldSelectionWhenCanceled = true;
        }
        alarmDefinition.setNotificationSoundType(AlarmDefinition.NotificationSoundType.MUSIC);

        if (useOldSelectionWhenCanceled) {
            previousNotificationSoundType = notificationSoundType;
            selectMusic();
        }
    }

    /**
     * Switches the sound type to RINGTONE. The system picker opens only when no ringtone is stored
     * yet or RINGTONE was already the type. The earlier type is recorded right after the picker is
     * launched, before its result arrives.
     */
    protected void selectRingtoneHandler() {
        boolean useOldSelectionWhenCanceled = false;
        AlarmDefinition.NotificationSoundType notificationSoundType = alarmDefinition.getNotificationSoundType();
        String soundUriString = alarmDefinition.getSoundUriString();
        if (soundUriString.isEmpty() || soundUriString.equals("NONE") || notificationSoundType == AlarmDefinition.NotificationSoundType.RINGTONE) {
            useOldSelectionWhenCanceled = true;
        }
        alarmDefinition.setNotificationSoundType(AlarmDefinition.NotificationSoundType.RINGTONE);
        if (useOldSelectionWhenCanceled) {
            selectRingtone();
            previousNotificationSoundType = notificationSoundType;
        }
    }

    /**
     * Shows a simple message dialog whose OK button only closes it. save uses it to report an
     * empty name.
     */
    protected void showErrorDialog(int titleResourceId, int messageResourceId) {
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(titleResourceId))
                .setMessage(getString(messageResourceId))
                .setPositiveButton(getString(R.string.ok_button), (dialog, id) -> {
                })
                .show();
    }

}
