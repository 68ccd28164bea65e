/*
 * Shows the alarm app's settings screen and keeps each preference's summary text in step with the
 * stored values. The activity picks the light or dark theme before building its views, then hosts
 * one SettingsFragment. The fragment loads the preference XML and seeds list values from the
 * default SharedPreferences. It then starts a TextToSpeech engine, whose asynchronous init
 * callback fills the voice and engine lists. Summaries are refreshed by updatePrefSummary: once
 * for every leaf at creation through initSummary, and again for each changed key through
 * onSharedPreferenceChanged, which also restarts TTS when the engine key changes.
 */
package com.welbelia.sunalarm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.text.InputFilter;
import android.text.InputType;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.DialogPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;

import com.welbelia.sunalarm.logging.FileLog;
import com.welbelia.sunalarm.model.AlarmDefinitionManager;
import com.welbelia.sunalarm.model.DataModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Hosts the preference fragment. It records which theme it was built with, so the fragment can
 * tell when a colour-scheme change needs a restart.
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * Theme resource applied in onCreate. The fragment compares it with the theme the stored
     * colour scheme asks for and recreates the activity when they differ.
     */
    protected int currentThemeId;

    protected int getCurrentThemeId() {
        return currentThemeId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView, because views inflated
        // earlier would keep the previous theme.
        boolean useDarkTheme = DataModel.getDataModel().useDarkTheme(this);
        currentThemeId = useDarkTheme ? R.style.Theme_AlarmApp_Black : R.style.Theme_AlarmApp;
        setTheme(currentThemeId);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.settings_toolbar);
        setSupportActionBar(toolbar);
        // There is no action bar to configure when the toolbar could not be installed, so the Up
        // arrow is enabled only when one exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // After a recreate, such as the one triggered by a theme change, the fragment manager
        // restores the existing fragment itself. Adding a new one here would replace that restored
        // instance with a second, fresh one.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings_container, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's Up arrow behaves like the back key, so the user returns to whatever screen
        // opened the settings.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the preference screen and listens for preference writes so that each summary and side
     * effect follows the stored value.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {

        private static final String TAG = "SettingsFragment";

        /**
         * Default preferences cached in onAttach and cleared in onDetach. updatePrefSummary does
         * nothing while this is null.
         */
        private SharedPreferences mSharedPreferences;

        /**
         * These fields are looked up in onCreatePreferences and compared by identity in
         * updatePrefSummary to decide which key to read. listVoicesPref and listTTSEnginesPref are
         * assigned only inside the TTS init callback.
         */
        private SeekBarPreference volumeSeekBarPref;
        private SeekBarPreference ttsVolumeSeekBarPref;
        private CheckBoxPreference shakeToDismissPref;
        private CheckBoxPreference repeatRingtonePref;
        private CheckBoxPreference repeatMusicPref;
        private CheckBoxPreference repeatVoicePref;
        private CheckBoxPreference cancelNotificationPref;
        private EditTextPreference timeBetweenRepetitionsPref;
        private ListPreference listSortOrderPref;
        private ListPreference colorSchemePref;
        private ListPreference listIncreaseVolumePref;
        private ListPreference listTTSEnginesPref;
        private VoicePickerListPreference listVoicesPref;

        /**
         * Current engine, replaced by initTextToSpeech and shut down in onDestroy. The voice and
         * engine summary branches call it, so it must exist before those run.
         */
        private TextToSpeech tts;

        /**
         * Runs once the engine has finished binding, which happens some time after the constructor
         * returns. On success it builds the voice and engine choice lists; on failure it only
         * disables the voice list.
         */
        TextToSpeech.OnInitListener initListener = new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    Context context = getContext();
                    if (context != null) {
                        // Voices are matched against the first locale of the app's configuration.
                        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
                        int result = tts.setLanguage(locale);
                        // When the engine has no data for that locale, the engine's language falls
                        // back to Locale.US. The voice filter below still compares against the
                        // configuration locale.
                        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                            FileLog.e("error", "This Language is not supported");
                            tts.setLanguage(Locale.US);
                        }
                        Voice curVoice = tts.getVoice();

                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                        // The stored voice name defaults to the engine's current voice, or to an
                        // empty string when the engine reports no voice.
                        String selected_voice = sp.getString("SELECTED_VOICE", curVoice != null ? curVoice.getName() : "");

                        ArrayList<CharSequence> entries = new ArrayList<CharSequence>();
                        ArrayList<CharSequence> entryValues = new ArrayList<CharSequence>();

                        boolean bSelectedVoiceExists = false;

                        ArrayList<Voice> selectableVoices = new ArrayList<Voice>();
                        Set<Voice> voices = tts.getVoices();
                        ArrayList<Voice> filteredVoices = new ArrayList<Voice>();
                        // Three widening passes, each run only if the previous one kept nothing:
                        // exact locale, then the same language code, then the first two letters of
                        // the voice's language. Example: locale en_GB with no en_GB voice keeps
                        // every voice whose language is "en".
                        if (voices != null) {
                            for (Voice v : voices) {
                                Locale l = v.getLocale();
                                if (l.equals(locale)) {
                                    filteredVoices.add(v);
                                }
                            }
                            if (filteredVoices.isEmpty()) {
                                for (Voice v : voices) {
                                    Locale l = v.getLocale();
                                    if (l.getLanguage().equals(locale.getLanguage())) {
                                        filteredVoices.add(v);
                                    }
                                }
                            }
                            if (filteredVoices.isEmpty()) {
                                for (Voice v : voices) {
                                    Locale l = v.getLocale();
                                    // Only the first two letters of the voice's language are
                                    // compared here, so a voice whose language is "eng" matches a
                                    // locale whose language is "en".
                                    if (l.getLanguage().substring(0, 2).equals(locale.getLanguage())) {
                                        filteredVoices.add(v);
                                    }
                                }
                            }
                        }
                        // Labels are the tts_voice string plus a running number that counts only
                        // the voices kept, so skipped voices leave no gaps in the numbering.
                        int counter = 1;
                        for (Voice v : filteredVoices) {
                            // Voices whose features mark them as not installed are skipped, and so
                            // are voices that need a network connection.
                            boolean notInstalled = false;
                            Set<String> features = v.getFeatures();
                            for (String feature : features) {
                                if (feature.equals(TextToSpeech.Engine.KEY_FEATURE_NOT_INSTALLED)) {
                                    notInstalled = true;
                                    break;
                                }
                            }
                            if (notInstalled) {
                                continue;
                            }
                            if (v.isNetworkConnectionRequired()) {
                                continue;
                            }
                            String curVoiceName = getString(R.string.tts_voice) + " " + counter++;
                            entries.add(curVoiceName);
                            entryValues.add(v.getName());
                            selectableVoices.add(v);
                            if (selected_voice.equals(v.getName())) {
                                bSelectedVoiceExists = true;
                            }
                        }
                        // When the stored voice is not among the kept voices, the first kept voice
                        // becomes the selection and is written back. When nothing was kept,
                        // nothing is saved and the old name stays selected.
                        if (!bSelectedVoiceExists && entryValues.size() > 0) {
                            selected_voice = (String) entryValues.get(0);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("SELECTED_VOICE", selected_voice);
                            editor.apply();
                            curVoice = selectableVoices.get(0);
                        }

                        // The field is assigned only here, so it stays null until an init
                        // succeeds. Both the engine and the kept Voice objects are passed to the
                        // picker along with the labels.
                        listVoicesPref = findPreference("SELECTED_VOICE");
                        if (listVoicesPref != null) {
                            listVoicesPref.setEntries(entries.toArray(new CharSequence[0]));
                            listVoicesPref.setEntryValues(entryValues.toArray(new CharSequence[0]));
                            if (curVoice != null) {
                                listVoicesPref.setDefaultValue(curVoice.getName());
                            }
                            listVoicesPref.setValue(selected_voice);
                            listVoicesPref.setTextToSpeech(tts);
                            listVoicesPref.setSelectableVoices(selectableVoices);
                        }

                        // The stored engine defaults to the system default engine name.
                        String selectedEngine = sp.getString("SELECTED_TTS_ENGINE", tts.getDefaultEngine());
                        List<TextToSpeech.EngineInfo> texttospeechEngines = tts.getEngines();
                        ArrayList<CharSequence> engine_entries = new ArrayList<CharSequence>();
                        ArrayList<CharSequence> engine_entryValues = new ArrayList<CharSequence>();
                        // Each engine's label is shown to the user, and its name is stored as the
                        // value.
                        for (TextToSpeech.EngineInfo engineInfo : texttospeechEngines) {
                            engine_entries.add(engineInfo.label);
                            engine_entryValues.add(engineInfo.name);
                        }

                        listTTSEnginesPref = findPreference("SELECTED_TTS_ENGINE");
                        if (listTTSEnginesPref != null) {
                            listTTSEnginesPref.setEntries(engine_entries.toArray(new CharSequence[0]));
                            listTTSEnginesPref.setEntryValues(engine_entryValues.toArray(new CharSequence[0]));
                            listTTSEnginesPref.setValue(selectedEngine);
                            listTTSEnginesPref.setDefaultValue(selectedEngine);
                        }
                        // These summaries are set here because initSummary ran at creation while
                        // both list fields were still null, so it matched neither one.
                        updatePrefSummary(listVoicesPref);
                        updatePrefSummary(listTTSEnginesPref);
                    }
                } else {
                    // On failure only the voice list is disabled. The engine list keeps whatever
                    // entries it already had, so the user can still switch engines.
                    listVoicesPref = findPreference("SELECTED_VOICE");
                    if (listVoicesPref != null) {
                        listVoicesPref.setEnabled(false);
                    }
                    FileLog.e("error", "TTS initilization Failed!");
                }
            }
        };

        /**
         * Both onAttach overloads cache the same default preferences, so the field is filled
         * whichever overload the fragment runtime calls.
         */
        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        }

        /**
         * Walks the preference tree depth-first and updates the summary only on leaves, because
         * groups carry no value of their own.
         */
        private void initSummary(Preference pref) {
            if (pref instanceof PreferenceGroup) {
                PreferenceGroup prefGroup = (PreferenceGroup) pref;
                for (int i = 0; i < prefGroup.getPreferenceCount(); i++) {
                    initSummary(prefGroup.getPreference(i));
                }
            } else {
                updatePrefSummary(pref);
            }
        }

        /**
         * The previous engine is shut down before it is replaced, to release its connection. An
         * empty name uses the constructor that picks the system default engine. Either way,
         * initListener fires later.
         */
        private void initTextToSpeech(String selectedEngine) {
            if (tts != null) {
                tts.shutdown();
            }
            if (selectedEngine.isEmpty()) {
                tts = new TextToSpeech(getContext(), initListener);
            } else {
                tts = new TextToSpeech(getContext(), initListener, selectedEngine);
            }
        }

        /**
         * The key STOP_ALARM reads STOP_DURATION_UNIT, and any other key reads
         * SNOOZE_DURATION_UNIT; unit 0 is treated as hours and any other unit as minutes. Example:
         * value 0 shows the "off" text, value 1 with unit 0 shows the one-hour text, and value 15
         * with unit 1 shows the minutes text with $1 replaced by 15.
         */
        private void updateNumberPicker(DialogPreference pref, String key) {
            String strDurationUnit = key.equals("STOP_ALARM") ? "STOP_DURATION_UNIT" : "SNOOZE_DURATION_UNIT";
            int iDurationUnit = mSharedPreferences.getInt(strDurationUnit, 1);
            int value = mSharedPreferences.getInt(key, 10);
            String durationUnitInfo;
            if (value == 0) {
                durationUnitInfo = getString(R.string.pref_description_duration_off);
            }
            else if (value == 1) {
                durationUnitInfo = iDurationUnit == 0 ? getString(R.string.pref_description_duration_one_hour) : getString(R.string.pref_description_duration_one_minute);
            }
            else {
                durationUnitInfo = iDurationUnit == 0 ? getString(R.string.pref_description_duration_hours) : getString(R.string.pref_description_duration_minutes);
                durationUnitInfo = durationUnitInfo.replace("$1", "" + value);
            }
            pref.setSummary(durationUnitInfo);
        }

        /**
         * Chooses a branch first by preference type and then by identity against the cached
         * fields. Any preference that matches no branch keeps its current summary.
         */
        private void updatePrefSummary(Preference p) {
            if (mSharedPreferences != null) {
                if (p instanceof NumberPickerPreference) {
                    NumberPickerPreference np = (NumberPickerPreference) p;
                    String key = np.getKey();
                    updateNumberPicker(np, key);
                } else if (p instanceof EditTextPreference) {
                    // An empty entry is treated as 3. A value of 1 uses the one-hour text, and any
                    // other value fills $1 in the hours text, so "5" gives the hours text with 5.
                    String timeBetweenRepetitions = mSharedPreferences.getString("TIME_BETWEEN_REPETITIONS", "3");
                    if (timeBetweenRepetitions.isEmpty()) {
                        timeBetweenRepetitions = "3";
                    }
                    int value = Integer.parseInt(timeBetweenRepetitions);
                    String summary = value == 1 ? getString(R.string.pref_description_duration_one_hour)
                            : getString(R.string.pref_description_duration_hours).replace("$1", "" + value);
                    timeBetweenRepetitionsPref.setSummary(summary);
                } else if (p instanceof SeekBarPreference) {
                    // Any seek bar other than volumeSeekBarPref reads the TTS volume key. Both
                    // default to 75 percent.
                    String key;
                    if (p == volumeSeekBarPref) {
                        key = "VOLUME_PERCENTAGE_VALUE";
                    }
                    else {
                        key = "TTS_VOLUME_PERCENTAGE_VALUE";
                    }
                    int percentage = mSharedPreferences.getInt(key, 75);
                    String percentageDescription = getString(R.string.pref_description_volume);
                    percentageDescription = percentageDescription.replace("$1", "" + percentage);
                    p.setSummary(percentageDescription);
                } else if (p instanceof ListPreference) {
                    if (p == colorSchemePref) {
                        // A stored "1" means dark; any other number means light.
                        String value = mSharedPreferences.getString("COLOR_SCHEME", "0");
                        int colorScheme = Integer.parseInt(value);

                        boolean useDarkTheme = colorScheme == 1;
                        int descriptionId = useDarkTheme ?
                                R.string.pref_description_dark_theme : R.string.pref_description_light_theme;
                        colorSchemePref.setSummary(descriptionId);

                        int themeId = useDarkTheme ? R.style.Theme_AlarmApp_Black : R.style.Theme_AlarmApp;
                        // recreate reruns the activity's onCreate, which picks the theme again.
                        // Once the rebuilt activity's currentThemeId matches, this branch stops
                        // recreating.
                        SettingsActivity activity = (SettingsActivity) getActivity();
                        if ((activity != null) && (themeId != activity.getCurrentThemeId())) {
                            // Restart current activity to change the AppCompat theme
                            activity.recreate();
                        }
                    }
                    else if (p == listSortOrderPref) {
                        // The stored string is used directly as an index into the titles, and the
                        // summary is set only when that index is in range. Indices 0 to 2 sort the
                        // alarm list by that order; 3 or higher stores the current list order
                        // instead.
                        String value = mSharedPreferences.getString("ALARM_SORT_ORDER", "0");
                        int sortOrderIndex = Integer.parseInt(value);
                        String[] sortOrderTitles = getResources().getStringArray(R.array.alarm_sort_order_entries);
                        if (sortOrderTitles.length > sortOrderIndex) {
                            listSortOrderPref.setSummary(sortOrderTitles[sortOrderIndex]);
                        }
                        if (sortOrderIndex < 3) {
                            AlarmDefinitionManager.sortAlarmDefinitionList(sortOrderIndex);
                        }
                        else {
                            AlarmDefinitionManager.storeAlarmDefinitionListOrder();
                        }
                    }
                    else if (p == listIncreaseVolumePref) {
                        String value = mSharedPreferences.getString("INCREASE_VOLUME", "0");
                        // The stored value is located among the list's own entry values. The title
                        // comes from increase_volume_entries at that same index, so the two arrays
                        // must stay in matching order.
                        int index = listIncreaseVolumePref.findIndexOfValue(value);
                        if (index != -1) {
                            String[] increaseVolumeTitles = getResources().getStringArray(R.array.increase_volume_entries);
                            if ((index >= 0) && (index < increaseVolumeTitles.length)) {
                                listIncreaseVolumePref.setSummary(increaseVolumeTitles[index]);
                                return;
                            }
                        }
                    }
                    else if (p == listVoicesPref) {
                        // The engine's default voice serves only as the fallback name. When it is
                        // null, the summary is left unchanged. This branch is reached only after
                        // the init callback has assigned listVoicesPref.
                        Voice curVoice = tts.getDefaultVoice();
                        if (curVoice != null) {
                            String selected_voice = mSharedPreferences.getString("SELECTED_VOICE", curVoice.getName());
                            int index = listVoicesPref.findIndexOfValue(selected_voice);
                            if (index != -1) {
                                listVoicesPref.setSummary(listVoicesPref.getEntries()[index]);
                                return;
                            }
                        }
                    }
                    else if (p == listTTSEnginesPref) {
                        // The stored engine name wins over the engine's default, and the summary
                        // shows the matching label from the engine list.
                        String selectedEngine = tts.getDefaultEngine();
                        selectedEngine = mSharedPreferences.getString("SELECTED_TTS_ENGINE", selectedEngine);
                        int index = listTTSEnginesPref.findIndexOfValue(selectedEngine);
                        if (index != -1) {
                            listTTSEnginesPref.setSummary(listTTSEnginesPref.getEntries()[index]);
                            return;
                        }
                    }
                } else if (p instanceof CheckBoxPreference) {
                    if (p == shakeToDismissPref) {
                        // Every checkbox here defaults to true, and its summary is the yes or no
                        // label for the stored state.
                        boolean shakeToDismiss = mSharedPreferences.getBoolean("SHAKE_TO_DISMISS", true);
                        shakeToDismissPref.setSummary(
                                getResources().getString(shakeToDismiss ? R.string.label_yes : R.string.label_no));
                    }
                    else if (p == repeatRingtonePref) {
                        boolean repeatRingtone = mSharedPreferences.getBoolean("REPEAT_RINGTONE", true);
                        repeatRingtonePref.setSummary(
                                getResources().getString(repeatRingtone ? R.string.label_yes : R.string.label_no));
                    }
                    else if (p == repeatMusicPref) {
                        boolean repeatMusic = mSharedPreferences.getBoolean("REPEAT_MUSIC", true);
                        repeatMusicPref.setSummary(
                                getResources().getString(repeatMusic ? R.string.label_yes : R.string.label_no));
                    }
                    else if (p == repeatVoicePref) {
                        boolean repeatVoice = mSharedPreferences.getBoolean("REPEAT_VOICE", true);
                        repeatVoicePref.setSummary(
                                getResources().getString(repeatVoice ? R.string.label_yes : R.string.label_no));
                    }
                    else if (p == cancelNotificationPref) {
                        boolean cancelNotificationAfterStop = mSharedPreferences.getBoolean("CANCEL_NOTIFICATION_AFTER_STOP", true);
                        cancelNotificationPref.setSummary(
                                getResources().getString(cancelNotificationAfterStop ? R.string.label_yes : R.string.label_no));
                    }
                }
            }
        }

        /**
         * Order matters here. The XML is loaded first so findPreference works, values are seeded,
         * TTS is started and the listener is registered. initSummary runs last, once the cached
         * fields are set.
         */
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
                addPreferencesFromResource(R.xml.activity_settings);

                volumeSeekBarPref = findPreference("VOLUME_PERCENTAGE_VALUE");
                ttsVolumeSeekBarPref = findPreference("TTS_VOLUME_PERCENTAGE_VALUE");

                String value = sp.getString("ALARM_SORT_ORDER", "0");
                // The stored sort order string is parsed and used as a position, so "2" selects
                // the third entry.
                int sortOrderIndex = Integer.parseInt(value);
                listSortOrderPref = findPreference("ALARM_SORT_ORDER");
                if (listSortOrderPref != null) {
                    listSortOrderPref.setValueIndex(sortOrderIndex);
                }

                value = sp.getString("COLOR_SCHEME", "0");
                // Any stored scheme other than 1 selects the first entry, which matches the
                // light-theme rule in updatePrefSummary.
                int valueIndex = Integer.parseInt(value) == 1 ? 1 : 0;
                colorSchemePref = findPreference("COLOR_SCHEME");
                if (colorSchemePref != null) {
                    colorSchemePref.setValueIndex(valueIndex);
                }

                value = sp.getString("INCREASE_VOLUME", "0");
                listIncreaseVolumePref = findPreference("INCREASE_VOLUME");
                if (listIncreaseVolumePref != null) {
                    listIncreaseVolumePref.setValue(value);
                }

                shakeToDismissPref = findPreference("SHAKE_TO_DISMISS");
                repeatRingtonePref = findPreference("REPEAT_RINGTONE");
                repeatMusicPref = findPreference("REPEAT_MUSIC");
                repeatVoicePref = findPreference("REPEAT_VOICE");
                cancelNotificationPref = findPreference("CANCEL_NOTIFICATION_AFTER_STOP");

                timeBetweenRepetitionsPref = findPreference("TIME_BETWEEN_REPETITIONS");
                if (timeBetweenRepetitionsPref != null) {
                    // Runs each time the edit dialog binds its field. It gives the field a numeric
                    // keyboard and text coloured to match the app theme.
                    timeBetweenRepetitionsPref.setOnBindEditTextListener((editText) -> {
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                        // at most 6 digits: the interval fits an int, also in milliseconds
                        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                        boolean useDarkTheme = DataModel.getDataModel().useDarkTheme(getContext());
                        int textColor = useDarkTheme ? Color.WHITE : Color.BLACK;
                        editText.setTextColor(textColor);
                    });
                }

                // An empty engine name makes initTextToSpeech use the system default engine.
                String selectedEngine = sp.getString("SELECTED_TTS_ENGINE", "");
                initTextToSpeech(selectedEngine);

                // Set up a listener whenever a key changes
                getPreferenceScreen().getSharedPreferences()
                        .registerOnSharedPreferenceChangeListener(this);

                initSummary(getPreferenceScreen());
            }
        }

        /**
         * Shutting the engine down here releases its service connection when the fragment goes
         * away.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();
            if (tts != null) {
                tts.shutdown();
            }
        }

        /**
         * Clearing the cached preferences makes any later summary update return without touching
         * resources of a detached fragment.
         */
        @Override
        public void onDetach() {
            super.onDetach();
            mSharedPreferences = null;
        }

        /**
         * Number-picker and seek-bar preferences get their own dialog fragments, which receive the
         * preference key under "key" and this fragment as target. Every other preference type
         * falls back to the default dialog. In the light theme, the dialog theme is applied to the
         * activity before the number picker is shown.
         */
        @Override
        public void onDisplayPreferenceDialog(Preference preference) {
            PreferenceDialogFragmentCompat dialogFragment = null;
            String dialogKey = "";
            if (preference instanceof NumberPickerPreference) {
                dialogFragment = new NumberPickerPreferenceDialog();
                dialogKey = "NumberPickerDialog";
                Activity activity = getActivity();
                if (activity != null && !DataModel.getDataModel().useDarkTheme(getActivity())) {
                    activity.setTheme(R.style.Theme_AlarmApp_Dialog);
                }
            }
            else if (preference instanceof SeekBarPreference) {
                dialogFragment = new SeekBarPreferenceDialog();
                dialogKey = "SeekBarDialog";
            }
            if (dialogFragment != null) {
                Bundle bundle = new Bundle(1);
                bundle.putString("key", preference.getKey());
                dialogFragment.setArguments(bundle);
                dialogFragment.setTargetFragment(this, 0);
                dialogFragment.show(getParentFragmentManager(), dialogKey);
            } else {
                super.onDisplayPreferenceDialog(preference);
            }
        }

        /**
         * Registration is paired with the unregister in onPause, so summaries are not rewritten
         * while the screen is paused.
         */
        @Override
        public void onResume() {
            super.onResume();
            getPreferenceScreen().getSharedPreferences()
                    .registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            super.onPause();
            getPreferenceScreen().getSharedPreferences()
                    .unregisterOnSharedPreferenceChangeListener(this);
        }

        /**
         * Duration unit keys have no preference of their own. STOP_DURATION_UNIT maps to
         * STOP_ALARM, and any other key without a preference maps to SNOOZE. An engine change
         * restarts TTS, and the new engine's callback rebuilds the voice list. A null pref matches
         * no branch in updatePrefSummary.
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            Preference pref = findPreference(key);
            if (pref == null) {
                String prefKey = key.equals("STOP_DURATION_UNIT") ? "STOP_ALARM" : "SNOOZE";
                pref = findPreference(prefKey);
            }
            if (key.equals("SELECTED_TTS_ENGINE")) {
                String selectedEngine = sharedPreferences.getString("SELECTED_TTS_ENGINE", "");
                initTextToSpeech(selectedEngine);
            }
            updatePrefSummary(pref);
        }
    }
}
