/*
 * Plays the sound for an alarm through a bound service: clients call play and stop on the binder
 * returned by onBind. play looks up the alarm definition, takes a wake lock and branches on its
 * sound type: a looping Ringtone, a MediaPlayer whose alarm stream volume can ramp up, or spoken
 * text through TextToSpeech; vibration is then added if the alarm asks for it. onBind must run
 * first, because it creates the shared MediaPlayer, fetches the AudioManager and records the
 * user's alarm stream volume. stop tears down every one of these outputs and puts that saved
 * volume back.
 */
package com.welbelia.sunalarm;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welbelia.sunalarm.logging.FileLog;
import com.welbelia.sunalarm.model.AlarmDefinition;
import com.welbelia.sunalarm.model.AlarmDefinitionManager;
import com.welbelia.sunalarm.model.DataModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class AlarmSoundPlayerService extends Service {
    private static final String TAG = "AlarmSoundPlayerService";

    // Volume increase:
    private AudioManager audioManager;

    /**
     * Percentage from 0 to 100, reloaded from preferences on each play and divided by 100 for the
     * TextToSpeech volume parameter, so 75 becomes 0.75.
     */
    private int ttsVolumePercentage = 75;

    /**
     * Alarm stream volume read at bind time, or 10 when there is no AudioManager; stopSound writes
     * it back so the ramp does not leave the stream changed.
     */
    private int userVolume;

    /**
     * Ramp state in alarm stream index steps; mUpdateInterval is the delay in milliseconds between
     * steps.
     */
    private double mUpdateInterval = 0;
    private double mVolumeIncrement = 0;
    private double mCurrentVolume = 0;
    private double mTargetVolume = 0;

    /**
     * Keeps startVolumeTimer from posting a second ramp while one is already running.
     */
    private boolean volumeTimerActive;
    private VolumeSetter volumeSetter;
    /**
     * Created with the looper of the thread that builds the service, so the ramp ticks run there.
     */
    private final Handler volumeHandler = new Handler();

    PowerManager.WakeLock activeWakeLock;

    @Nullable
    private MediaPlayer mediaPlayer;
    /**
     * Together with currentAlarmDefinition, lets play ignore a repeated request for the alarm that
     * is already sounding.
     */
    private boolean isPlaying;
    private Ringtone currentRingtone;
    private Vibrator vibrator;
    private AlarmDefinition currentAlarmDefinition;

    private TextToSpeech tts;
    private Locale userLocale;
    private String selectedVoice;
    private int timeBetweenRepetitions;
    private Timer voiceRepeatTimer;
    private boolean voiceRepeatTimerActive;

    @Override
    public IBinder onBind(Intent intent) {

        // The service also uses audioManager for the stream volume writes, so it must be set
        // before any play call.
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        userVolume = audioManager != null ? audioManager.getStreamVolume(AudioManager.STREAM_ALARM) : 10;

        // A single player is kept for the service; the prepared listener starts playback once
        // prepareAsync finishes, and the completion listener resets it to idle so that a new data
        // source can be set. Completion does not fire while looping.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(mediaPlayer -> mediaPlayer.start());
            mediaPlayer.setOnCompletionListener(mediaPlayer -> mediaPlayer.reset());
        }

        return binder;
    }

    /**
     * Each tick adds mVolumeIncrement, applies it through volumeSetter and reposts itself while
     * below target. The finally block reposts even if setVolume throws. Example: target 5, started
     * at 1 by startVolumeTimer, reaches 5 after four ticks and then stops posting.
     */
    private final Runnable doIncreaseVolume = new Runnable() {
        public void run() {
            try {
                mCurrentVolume += mVolumeIncrement;

                FileLog.d("AlarmSoundPlayerService", "mCurrentVolume = " + mCurrentVolume);

                volumeSetter.setVolume(mCurrentVolume);
            } finally {
                if (mCurrentVolume < mTargetVolume) {
                    volumeHandler.postDelayed(doIncreaseVolume, (long) (mUpdateInterval));
                }
            }
        }
    };

    /**
     * Binder handed to clients; play is synchronized on this stub, stop is not.
     */
    private final IAlarmSoundPlayer.Stub binder = new IAlarmSoundPlayer.Stub() {

        /**
         * @param alarmId ID of the {@link AlarmDefinition} to play
         */
        @Override
        public synchronized void play(int alarmId) {
            FileLog.i(TAG, "play: " + alarmId);
            FileLog.i(TAG, this.toString());

            // The int id from the binder is widened to the long key used by the manager; an
            // unknown id does nothing.
            final AlarmDefinition alarmDefinition = AlarmDefinitionManager.findById((long) alarmId);
            if (alarmDefinition == null) {
                return;
            }
            // Compared by reference, so a replay is skipped only when the same definition object
            // is found again while isPlaying is set.
            if (currentAlarmDefinition == alarmDefinition && isPlaying) {
                return;
            }
            // Taken before any sound starts so the device is awake for the whole start-up.
            activateWakeLock(getApplicationContext(), alarmId);

            currentAlarmDefinition = alarmDefinition;
            isPlaying = true;
            playAlarmSound(getApplicationContext(), alarmDefinition);
        }

        @Override
        public void stop() {
            // The ramp is stopped before stopSound restores userVolume; a tick still queued would
            // otherwise raise the stream again after the restore.
            FileLog.i(TAG, "stop");
            FileLog.i(TAG, this.toString());
            releaseWakeLock();
            isPlaying = false;
            stopVolumeTimer();

            // music may still be preparing: then it is not playing yet, but would start after the stop
            if (mediaPlayer != null && (mediaPlayer.isPlaying() || currentAlarmDefinition != null
                    && currentAlarmDefinition.getNotificationSoundType() == AlarmDefinition.NotificationSoundType.MUSIC)) {
                stopSound();
            }
            // The ringtone is stopped and dropped only while it reports playing.
            if (currentRingtone != null && currentRingtone.isPlaying()) {
                currentRingtone.stop();
                currentRingtone = null;
            }

            stopVibrate();

            // Stops the repeated speech, which runs on the timer's own thread.
            if (voiceRepeatTimerActive) {
                voiceRepeatTimerActive = false;
                voiceRepeatTimer.cancel();
            }
            // Shutdown frees the engine; a later VOICE alarm builds a new TextToSpeech in
            // playAlarmSound.
            if (tts != null) {
                FileLog.i(TAG, "tts = " + tts);
                tts.stop();
                tts.shutdown();
            }


        }
    };


    /**
     * Called after the TextToSpeech built in playAlarmSound is ready. It reads
     * currentAlarmDefinition, userLocale, selectedVoice and timeBetweenRepetitions, all of which
     * play sets before the engine is created.
     */
    TextToSpeech.OnInitListener initListener = new TextToSpeech.OnInitListener() {
        @Override
        public void onInit(int status) {
            if (status == TextToSpeech.SUCCESS) {
                final DataModel dataModel = DataModel.getDataModel();
                final String name = currentAlarmDefinition.getName();

                // Set language
                int result = tts.setLanguage(userLocale);
                // When the user's locale has no data or support, speech falls back to US English.
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    FileLog.e("error", "This Language is not supported");
                    tts.setLanguage(Locale.US);
                }

                // Select voice, if selected
                if (!selectedVoice.isEmpty()) {
                    // The stored voice is matched by exact name; with no match the engine keeps
                    // its current voice.
                    Set<Voice> voices = tts.getVoices();
                    if (voices != null) {
                        for (Voice v : voices) {
                            String vname = v.getName();
                            if (vname.equals(selectedVoice)) {
                                FileLog.i(TAG, "Found voice: " + selectedVoice);
                                tts.setVoice(v);
                                break;
                            }
                        }
                    }
                }

                // Speak with desired volume
                float volume = (float) (ttsVolumePercentage / 100.0);

                Bundle bun = new Bundle();
                bun.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, volume);

                // Timer.schedule with a period repeats with a fixed delay, starting at once and
                // then every timeBetweenRepetitions ms; QUEUE_FLUSH drops any utterance still
                // being spoken.
                if (dataModel.repeatVoiceAlarm()) {
                    voiceRepeatTimer = new Timer();
                    voiceRepeatTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            FileLog.i(TAG, "voiceRepeatTimer");
                            tts.speak(name, TextToSpeech.QUEUE_FLUSH, bun, "bla");
                        }
                    }, 0,  timeBetweenRepetitions);
                    voiceRepeatTimerActive = true;
                } else {
                    tts.speak(name, TextToSpeech.QUEUE_FLUSH, bun, "bla");
                }
            } else {
                FileLog.e("error", "Initilization Failed!");
            }

        }
    };

    /**
     * Turns a percentage into an alarm stream index, rounding half up, and sets it straight away.
     * Example: max 7 at 75% gives 5.25 + 0.5 = 5.75, so 5; max 15 at 3% gives 0.95, so 0, which is
     * raised to 1 because the percentage is above zero. When INCREASE_VOLUME is positive, the ramp
     * runs to that index: 30 s with target 5 gives 6000 ms per step.
     */
    private void initStreamVolume(int percentageVolume, Context context, VolumeSetter volumeSetter) {
        double vol100 = (double) audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM) * percentageVolume / 100.0 + 0.5;
        int vol100int = (int) vol100;
        if (vol100int == 0 && percentageVolume > 0) {
            vol100int = 1;
        }
        double dVol100 = vol100int;
        volumeSetter.setVolume(dVol100);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int volumeIncreasePeriodInSec = Integer.parseInt(prefs.getString("INCREASE_VOLUME", "0"));

        if (volumeIncreasePeriodInSec > 0) {
            mUpdateInterval = (double) volumeIncreasePeriodInSec / dVol100 * 1000.0;
            mVolumeIncrement = 1;
            // startVolumeTimer sets the current volume to 1 afterwards, so the ramp actually
            // begins at index 1.
            mCurrentVolume = 0;
            mTargetVolume = dVol100;
            startVolumeTimer(volumeSetter);
        }
    }

    /**
     * Play the alarm sound as defined by {@link AlarmDefinition#getSoundUriString()}
     *
     * @param alarmDefinition the {@link AlarmDefinition} for which the sound should be played
     */
    private void playAlarmSound(Context context, AlarmDefinition alarmDefinition) {
        // Volumes are read fresh on each play, so preference changes apply to the next alarm.
        final DataModel dataModel = DataModel.getDataModel();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int volumePercentage = prefs.getInt("VOLUME_PERCENTAGE_VALUE", 75);
        ttsVolumePercentage = prefs.getInt("TTS_VOLUME_PERCENTAGE_VALUE", 75);

        switch (alarmDefinition.getNotificationSoundType()) {
            case RINGTONE:
                // A missing storage permission is only logged; the ringtone is still attempted.
                int ires = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
                if (ires != PackageManager.PERMISSION_GRANTED) {
                    FirebaseCrashlytics.getInstance().log("No permission: READ_EXTERNAL_STORAGE");
                }

                String soundUriString = alarmDefinition.getSoundUriString();
                // The string NONE marks an alarm with no sound chosen, and in that case nothing is
                // played.
                if (!soundUriString.equals("NONE")) {
                    if (SunAlarmApp.DO_LOG) {
                        FileLog.i(TAG, "Playing sound");
                    }
                    playRingtone(context, soundUriString, volumePercentage, dataModel.repeatRingtoneAlarm());
                }
                break;

            case MUSIC:
                String musicUriString = alarmDefinition.getMusicUriString();
                if (!musicUriString.equals("NONE")) {
                    if (SunAlarmApp.DO_LOG) {
                        FileLog.i(TAG, "Playing music");
                    }
                    playSound(context, musicUriString, volumePercentage, dataModel.repeatMusicAlarm());
                }
                break;

            case VOICE:
                String name = alarmDefinition.getName();
                if (!name.isEmpty()) {
                    // The first locale of the current configuration is used for speech.
                    userLocale = context.getResources().getConfiguration().getLocales().get(0);

                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                    // The default is 3 seconds; an empty stored value also maps to 3, and the
                    // value is turned into milliseconds.
                    String timeBetweenRepetitionsSecAsStr = sharedPref.getString("TIME_BETWEEN_REPETITIONS", "3");
                    if (timeBetweenRepetitionsSecAsStr.isEmpty()) {
                        timeBetweenRepetitionsSecAsStr = "3";
                    }
                    // the repeat timer needs a positive period
                    timeBetweenRepetitions = Math.max(1, Integer.parseInt(timeBetweenRepetitionsSecAsStr)) * 1000;

                    // An empty value means the engine's default voice is kept.
                    selectedVoice = sharedPref.getString("SELECTED_VOICE", "");

                    // A stored engine package name picks that engine; empty uses the system
                    // default.
                    String selectedTTS = sharedPref.getString("SELECTED_TTS_ENGINE", "");
                    if (selectedTTS.isEmpty()) {
                        // Use default
                        tts = new TextToSpeech(context.getApplicationContext(), initListener);
                    } else {
                        tts = new TextToSpeech(context.getApplicationContext(), initListener, selectedTTS);
                    }

                    FileLog.i(TAG, "tts = " + tts);
                }
                break;
        }

        // Vibration is independent of the sound type and comes after it, so it also runs when the
        // sound is NONE or speech is skipped.
        if (alarmDefinition.mustVibrate()) {
            startVibrate(context);
        }
    }

    /**
     * Any playing media is stopped first, along with vibration, which playAlarmSound may start
     * again after this returns. Volume is set on the Ringtone itself, not on the alarm stream, so
     * the ramp is not used here. Any exception during setup or play is logged and recorded rather
     * than thrown.
     */
    private synchronized void playRingtone(Context context, String soundUriString, int userVolumePercentage, boolean repeat) {
        if (SunAlarmApp.DO_LOG) {
            FileLog.i(TAG, "playRingtone( )");
            FileLog.i(TAG, soundUriString);
        }
        FirebaseCrashlytics.getInstance().log("playRingtone: " + soundUriString);
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            stopSound();
            stopVibrate();
        }

        try {
            currentRingtone = RingtoneManager.getRingtone(context, Uri.parse(soundUriString));

            currentRingtone.setAudioAttributes(
                    new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_ALARM).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build());
            currentRingtone.setLooping(repeat);
            double vol = (double) userVolumePercentage / 100.0;
            FileLog.d(TAG, "ring tone alarmVolume = " + vol);
            currentRingtone.setVolume((float) vol);

            currentRingtone.play();
        } catch (Exception e) {
            FileLog.e(TAG, "Failed to play ringtone: " + e.getMessage());
            FirebaseCrashlytics.getInstance().log("Failed to play ringtone: " + e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Stops any current playback, sets the player's data source and starts preparing
     * asynchronously; playback then begins in the prepared listener set in onBind. The stream
     * volume and the optional ramp are applied afterwards whether or not preparation started.
     */
    private synchronized void playSound(Context context, String soundUriString, int userVolumePercentage, boolean repeat) {
        if (SunAlarmApp.DO_LOG) {
            FileLog.i(TAG, "playSound( )");
            FileLog.i(TAG, soundUriString);
        }
        FirebaseCrashlytics.getInstance().log("playSound: " + soundUriString);

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            stopSound();
            stopVibrate();
        }

        // The default alarm URI is only what the error log shows if parsing the given string
        // fails.
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        try {
            try {
                Uri uri_param = Uri.parse(soundUriString);
                if (uri_param != null) {
                    uri = uri_param;
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            // When the player is already playing, the data source is left as it is and only the
            // volume is changed below.
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                uri = Uri.parse(soundUriString);

                try {
                    String scheme = uri.getScheme();
                    // A string with a scheme, such as content or file, is opened through the
                    // context; a string without one is treated as a plain file path.
                    if (scheme != null && !scheme.isEmpty()) {
                        mediaPlayer.setDataSource(context, uri);
                    } else {
                        mediaPlayer.setDataSource(soundUriString);
                    }
                } catch (Exception e) {
                    FileLog.e(TAG, "Failed to setDataSource: " + e.getMessage());

                    FirebaseCrashlytics.getInstance().log("Failed to setDataSource: " + e.getMessage());
                    FirebaseCrashlytics.getInstance().log("-> trying to use an inputStream ");
                    FirebaseCrashlytics.getInstance().recordException(e);


                    // Try input stream
                    File targetFile = new File(soundUriString);
                    try (FileInputStream inputStream = new FileInputStream(targetFile)) {
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(inputStream.getFD());
                    }
                }

                mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build()
                );

                mediaPlayer.setLooping(repeat);
                // Preparation runs in the background, and stop must account for a player that is
                // still preparing.
                mediaPlayer.prepareAsync();

                FirebaseCrashlytics.getInstance().log("mediaPlayer.prepareAsync called for: " + soundUriString);
            }
        } catch (IOException e) {
            String msg = e.getMessage();
            FileLog.e(TAG, "Alarm sound unavailable");
            FileLog.e(TAG, msg);
            FileLog.e(TAG, uri.toString());

            FirebaseCrashlytics.getInstance().log("Alarm sound unavailable: " + uri);
            FirebaseCrashlytics.getInstance().log(msg == null ? "" : msg);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // The lambda truncates the ramp value to an int stream index and skips the write when
        // there is no AudioManager.
        initStreamVolume(userVolumePercentage, context, volume -> {
            if (audioManager != null) {
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, (int) volume, 0);
            }
        });
    }


    /**
     * Start a repeating vibration pattern
     */
    private void startVibrate(Context context) {
        // A repeat index of 0 loops the whole pattern until stopVibrate cancels it.
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(VibrationEffect.createWaveform(
                    new long[]{0, 200, 1000}, // wait 0, vibrate 200, wait 1000ms
                    0)
            );
        }
    }


    /**
     * Starts at index 1 and posts the first tick one interval later, but only if the target is
     * above 1; a target of 1 leaves the timer inactive.
     */
    private void startVolumeTimer(@NonNull VolumeSetter volumeSetter) {
        if (!volumeTimerActive) {
            if (SunAlarmApp.DO_LOG) {FileLog.d("AlarmSoundPlayerService", "startVolumeTimer");}

            this.volumeSetter = volumeSetter;
            mCurrentVolume = 1;
            volumeSetter.setVolume(mCurrentVolume);

            if (mCurrentVolume < mTargetVolume) {
                volumeTimerActive = true;
                volumeHandler.postDelayed(doIncreaseVolume, (long) mUpdateInterval);
            }
        }

    }

    /**
     * reset runs even when nothing is playing, which also cancels a pending prepare and returns
     * the player to idle so the next setDataSource is accepted.
     */
    private void stopSound() {
        if (SunAlarmApp.DO_LOG) {
            FileLog.i(TAG, "stopSound( )");
        }
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                if (SunAlarmApp.DO_LOG) {
                    FileLog.i(TAG, "stopping sound");
                }
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
        }
        // set volume back to what the user had set before
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, userVolume, 0);
    }

    private void stopVibrate() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    /**
     * Removing the callbacks drops any tick already queued on the handler.
     */
    private void stopVolumeTimer() {
        if (volumeTimerActive) {
            if (SunAlarmApp.DO_LOG) {FileLog.d("AlarmSoundPlayerService", "stopVolumeTimer");}
            volumeHandler.removeCallbacks(doIncreaseVolume);
            volumeTimerActive = false;
        }
    }


    /*
     * Setting up Wakelock
     */
    void activateWakeLock(Context context, int alarmId) {
        // Does nothing if a lock is still held, so repeated plays keep the first lock.
        FileLog.i(TAG, "activateWakeLock");

        if (activeWakeLock != null && activeWakeLock.isHeld()) {
            return;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            // The flags turn the screen on when the lock is taken and keep it on briefly after
            // release; the tag carries the alarm id.
            activeWakeLock = powerManager.newWakeLock(
                    PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
                    "wakelock:" + alarmId);
            // Not reference counted, so the single release in releaseWakeLock frees it however
            // many times it was acquired.
            activeWakeLock.setReferenceCounted(false);
            // Times out after 60 seconds, so the lock ends even if stop is never called.
            activeWakeLock.acquire(60000);
        }
    }


    /*
     * Release wakelock
     */
    public void releaseWakeLock() {
        if (activeWakeLock != null) {
            activeWakeLock.release();
        }
    }

    /**
     * Receives the target stream index as a double; each caller decides how to apply it.
     */
    @FunctionalInterface
    interface VolumeSetter {
        void setVolume(double vol);
    }
}
