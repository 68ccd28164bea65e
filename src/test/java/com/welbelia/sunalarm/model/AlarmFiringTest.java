/*
 * Exercises a ringing alarm end to end under Robolectric. Each test saves a definition through
 * alarm(), schedules it, and fires the earliest AlarmManager entry; it then drives snooze or
 * dismiss through the notification's action intents, the alarm screen or shake events. The checks
 * cover the notification, the media players, volume, vibration, the wake lock and what gets
 * scheduled next. The @Before method binds one AlarmSoundPlayerService instance so the app's
 * bindService reaches it, and it records every MediaPlayer created so playing() can find the one
 * that is running. The user's alarm volume starts at 5, so tests can check that ringing changes it
 * and dismissing restores it.
 */
package com.welbelia.sunalarm.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.welbelia.sunalarm.AlarmActivity;
import com.welbelia.sunalarm.AlarmSoundPlayerService;
import com.welbelia.sunalarm.NotificationActionService;
import com.welbelia.sunalarm.R;
import com.welbelia.sunalarm.model.AlarmDefinition.AlarmEventType;
import com.welbelia.sunalarm.model.AlarmDefinition.NotificationSoundType;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Alarm firing: AlarmManager -> AlarmReceiver -> AlarmController -> notification and AlarmSoundPlayerService;
 * snooze and dismiss through the notification's actions and the alarm screen.
 */
public class AlarmFiringTest extends ModelTestBase {
    /**
     * A content URI registered with ShadowMediaPlayer and used as each test alarm's ringtone.
     */
    private static final String RINGTONE = "content://media/internal/audio/media/7";

    private Application app;
    /**
     * Every MediaPlayer created during a test, in creation order, filled by the create listener.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void bindSoundPlayer() {
        app = RuntimeEnvironment.getApplication();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        AlarmSoundPlayerService service = Robolectric.buildService(AlarmSoundPlayerService.class).create().get();
        // Robolectric hands the binder of this service instance to any bindService call for
        // AlarmSoundPlayerService.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AlarmSoundPlayerService.class), service.onBind(new Intent()));
        // Voice repetition is off unless a test turns it on again.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("REPEAT_VOICE", false).apply();
    }

    private static void idle() {
        // Runs every task already due on the main looper without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private AlarmDefinition alarm(NotificationSoundType soundType) {
        AlarmDefinition ad = saved("Wake up", AlarmEventType.SUNRISE);
        ad.setNotificationSoundType(soundType);
        ad.setSoundUriString(RINGTONE);
        ad.setMusicUriString(new File(app.getFilesDir(), "song.mp3").getPath());
        ad.save();
        // ShadowMediaPlayer needs media info for a data source before a player can prepare it.
        // Both sources are 60000 ms long with a preparation delay of 0 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(RINGTONE)), new MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ad.getMusicUriString()), new MediaInfo(60000, 0));
        return ad;
    }

    /** AlarmManager delivers the next armed alarm to AlarmReceiver. */
    private void fireNextAlarm() throws Exception {
        // Sends the PendingIntent of the earliest scheduled alarm, as AlarmManager would at
        // trigger time; send() can throw CanceledException, hence the throws clause.
        alarmManager().peekNextScheduledAlarm().operation.send();
        idle();
    }

    /**
     * Index 0 is Snooze and 1 is Dismiss, as the first test asserts. The action's saved intent is
     * delivered straight to a new NotificationActionService.
     */
    private void runAction(Notification notification, int index) {
        Intent intent = shadowOf(notification.actions[index].actionIntent).getSavedIntent();
        Robolectric.buildService(NotificationActionService.class, intent).create().startCommand(0, 1);
        idle();
    }

    /**
     * The first recorded player in the STARTED state, or null when nothing is sounding.
     */
    private MediaPlayer playing() {
        for (MediaPlayer player : players) {
            if (shadowOf(player).getState() == State.STARTED) {
                return player;
            }
        }
        return null;
    }

    @Test
    public void firingPostsTheNotificationAndRingsTheRingtone() throws Exception {
        AlarmDefinition ad = alarm(NotificationSoundType.RINGTONE);
        AlarmScheduler.getAlarmScheduler().scheduleAlarm(ad);
        fireNextAlarm();

        // The notification is posted under the alarm definition's id cast to int.
        Notification notification = shadowOf(notificationManager()).getNotification((int) ad.getId().longValue());
        assertEquals("Wake up", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Snooze", notification.actions[0].title);
        assertEquals("Dismiss", notification.actions[1].title);
        assertEquals(AlarmActivity.class.getName(),
                shadowOf(notification.fullScreenIntent).getSavedIntent().getComponent().getClassName());

        MediaPlayer ringtone = playing();
        assertEquals(DataSource.toDataSource(app, Uri.parse(RINGTONE)), shadowOf(ringtone).getDataSource());
        // The ringtone loops and plays on the alarm usage, while vibration and a held wake lock
        // run alongside it.
        assertTrue(ringtone.isLooping());
        assertEquals(AudioAttributes.USAGE_ALARM, shadowOf(ringtone).getAudioAttributes().getUsage());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld()); // the device stays awake while it rings
    }

    @Test
    public void dismissStopsTheMusicCancelsTheNotificationAndSchedulesTheNextAlarm() throws Exception {
        AlarmDefinition ad = alarm(NotificationSoundType.MUSIC);
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        ScheduledAlarm fired = AlarmScheduler.getAlarmScheduler().scheduleAlarm(ad);
        fireNextAlarm();

        MediaPlayer music = playing();
        assertEquals(DataSource.toDataSource(ad.getMusicUriString()), shadowOf(music).getDataSource());
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        // While music plays, the stream is set to 75 percent of its maximum, rounded to the
        // nearest step. With a maximum of 7, for example, 5.25 + 0.5 is truncated to 5.
        assertEquals((int) (maxVolume * 0.75 + 0.5), audioManager.getStreamVolume(AudioManager.STREAM_ALARM));

        runAction(shadowOf(notificationManager()).getNotification((int) ad.getId().longValue()), 1);

        assertNull(playing());
        // Dismiss puts back the volume of 5 set before the test.
        assertEquals(5, audioManager.getStreamVolume(AudioManager.STREAM_ALARM)); // the user's volume again
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());
        // Dismiss replaces the fired ScheduledAlarm with exactly one new one, and AlarmManager is
        // armed at that new alarm's time.
        List<ScheduledAlarm> next = ScheduledAlarm.findByAlarmId(ad.getId());
        assertEquals(1, next.size());
        assertNotEquals(fired.getId(), next.get(0).getId());
        assertEquals(next.get(0).getAlarmMillis(), alarmManager().peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void musicDismissedWhileStillPreparingNeverStarts() throws Exception {
        AlarmDefinition ad = alarm(NotificationSoundType.MUSIC);
        // Overrides the media info with a 2000 ms preparation delay, so Dismiss arrives while the
        // player is still preparing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ad.getMusicUriString()), new MediaInfo(60000, 2000));
        AlarmScheduler.getAlarmScheduler().scheduleAlarm(ad);
        fireNextAlarm();
        runAction(shadowOf(notificationManager()).getNotification((int) ad.getId().longValue()), 1);

        // Advancing 3 seconds passes the 2 second preparation, so a player that still started once
        // prepared would show up here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(playing());
        assertEquals(5, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_ALARM));
    }

    @Test
    public void voiceRepeatedWithoutPauseStillSpeaks() throws Exception {
        // A pause of "0" between repetitions must not stop the voice from speaking.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("REPEAT_VOICE", true)
                .putString("TIME_BETWEEN_REPETITIONS", "0").apply();
        AlarmDefinition ad = alarm(NotificationSoundType.VOICE);
        AlarmScheduler.getAlarmScheduler().scheduleAlarm(ad);
        fireNextAlarm();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Polls for at most 100 rounds of 20 ms, about two seconds, because the speech comes from
        // another thread.
        for (int i = 0; i < 100 && shadowOf(tts).getLastSpokenText() == null; i++) {
            Thread.sleep(20); // the repeat timer speaks on its own thread
        }
        assertEquals("Wake up", shadowOf(tts).getLastSpokenText());
        // Dismiss ends the ringing alarm before the test returns.
        runAction(shadowOf(notificationManager()).getNotification((int) ad.getId().longValue()), 1);
    }

    @Test
    public void theAlarmStopsByItselfAfterTheStopTime() throws Exception {
        // 30 with unit 0 is a stop time of 30 seconds. CANCEL_NOTIFICATION_AFTER_STOP is off, so
        // the notification should survive the stop.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("STOP_ALARM", 30)
                .putInt("STOP_DURATION_UNIT", 0).putBoolean("CANCEL_NOTIFICATION_AFTER_STOP", false).apply();
        AlarmDefinition ad = alarm(NotificationSoundType.RINGTONE);
        AlarmScheduler.getAlarmScheduler().scheduleAlarm(ad);
        fireNextAlarm();

        // At 29 seconds the sound is still on; after 2 more, at 31 seconds, it has stopped by
        // itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertTrue(playing() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(playing());
        assertEquals(1, shadowOf(notificationManager()).getAllNotifications().size()); // kept, as the setting says
    }

    @Test
    public void snoozeStopsTheVoiceAndRearmsTheAlarmAfterTheSnoozeTime() throws Exception {
        // SNOOZE is 5 with no unit stored; the check below expects 5 minutes, within 2000 ms.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("SNOOZE", 5).apply();
        AlarmDefinition ad = alarm(NotificationSoundType.VOICE);
        ScheduledAlarm sa = AlarmScheduler.getAlarmScheduler().scheduleAlarm(ad);
        fireNextAlarm();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The speech engine only speaks once its init listener reports success.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS); // the speech engine is ready
        assertEquals("Wake up", shadowOf(tts).getLastSpokenText());

        long now = System.currentTimeMillis();
        int notificationId = (int) ad.getId().longValue();
        runAction(shadowOf(notificationManager()).getNotification(notificationId), 0);

        assertTrue(shadowOf(tts).isStopped());
        Notification snoozing = shadowOf(notificationManager()).getNotification(notificationId);
        assertEquals("Snoozing - Wake up", snoozing.extras.getString(Notification.EXTRA_TITLE));
        // The snoozing notification keeps a single action.
        assertEquals(1, snoozing.actions.length);
        ScheduledAlarm rearmed = ScheduledAlarm.findById(ScheduledAlarm.class, sa.getId());
        assertTrue(rearmed.isSnoozing());
        assertEquals(now + 5 * 60000, rearmed.getAlarmMillis(), 2000);
        // The snoozed ScheduledAlarm keeps its id and is flagged as snoozing, and AlarmManager is
        // armed at its new time.
        assertEquals(rearmed.getAlarmMillis(), alarmManager().peekNextScheduledAlarm().getTriggerAtMs());

        // the snoozed alarm rings again under its own notification id, and Dismiss ends the snoozing
        fireNextAlarm();
        // When the snoozed alarm rings again it is posted under the definition id plus 1000.
        Notification again = shadowOf(notificationManager()).getNotification(notificationId + 1000);
        runAction(again, 1);
        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());
        List<ScheduledAlarm> next = ScheduledAlarm.findByAlarmId(ad.getId());
        assertEquals(1, next.size());
        // Dismissing the repeat leaves one ScheduledAlarm for the definition, and it is no longer
        // snoozing.
        assertFalse(next.get(0).isSnoozing());
    }

    @Test
    public void shakingThePhoneDismissesTheRingingAlarm() throws Exception {
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // A shadow accelerometer is registered so the ringing alarm can listen to it.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);
        AlarmDefinition ad = alarm(NotificationSoundType.RINGTONE);
        ScheduledAlarm fired = AlarmScheduler.getAlarmScheduler().scheduleAlarm(ad);
        fireNextAlarm();
        assertTrue(playing() != null);

        // Ten samples at 50000000 ns intervals cover 0 to 450 ms, each with 30 m/s² along the x
        // axis.
        for (int i = 0; i < 10; i++) { // 0.45 s of strong acceleration
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {30, 0, 0}).setTimestamp(i * 50000000L).build());
        }
        idle();

        assertNull(playing());
        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());
        assertNotEquals(fired.getId(), ScheduledAlarm.findByAlarmId(ad.getId()).get(0).getId());
        // After dismissing, the shake listener is unregistered.
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
    }

    @Test
    public void anInactiveAlarmPostsNothing() throws Exception {
        AlarmDefinition ad = alarm(NotificationSoundType.RINGTONE);
        AlarmScheduler.getAlarmScheduler().scheduleAlarm(ad);
        // The definition is switched off after its alarm was scheduled, so firing must post
        // nothing and play nothing.
        ad.setActive(false);
        ad.save();
        fireNextAlarm();

        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());
        assertNull(playing());
    }

    @Test
    public void alarmScreenShowsTheAlarmKeepsItFromThePurgeAndDismissCloses() throws Exception {
        AlarmDefinition ad = alarm(NotificationSoundType.RINGTONE);
        long now = System.currentTimeMillis();
        // The alarm is due a minute ago and is handed to notifyUser directly, without
        // AlarmManager.
        ScheduledAlarm fired = new ScheduledAlarm(ad.getId(), now - 60000, now - 60000);
        fired.save();
        AlarmController.getTheAlarmController(app).notifyUser(app, fired);
        idle();
        Notification notification = shadowOf(notificationManager()).getNotification((int) ad.getId().longValue());
        // The alarm screen is opened with the notification's full-screen intent.
        ActivityController<AlarmActivity> controller = Robolectric.buildActivity(AlarmActivity.class,
                shadowOf(notification.fullScreenIntent).getSavedIntent()).setup();
        AlarmActivity activity = controller.get();

        assertEquals("Wake up", ((TextView) activity.findViewById(R.id.alarm_name)).getText().toString());
        assertEquals("Sunrise", ((TextView) activity.findViewById(R.id.alarm_event)).getText().toString());
        assertEquals(DataModel.getDataModel().formatDateTime(now - 60000),
                ((TextView) activity.findViewById(R.id.alarm_time)).getText().toString());
        // A schedule update while the screen shows the overdue alarm keeps the same ScheduledAlarm
        // instead of replacing it.
        AlarmScheduler.getAlarmScheduler().updateScheduledAlarms(AlarmDefinitionManager.getAlarmDefinitions());
        assertEquals(fired.getId(), ScheduledAlarm.findByAlarmId(ad.getId()).get(0).getId());

        activity.findViewById(R.id.dismiss_button).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertNull(playing());
        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());
        // After Dismiss and destroy, the one remaining ScheduledAlarm for the definition lies in
        // the future.
        controller.destroy();
        List<ScheduledAlarm> next = ScheduledAlarm.findByAlarmId(ad.getId());
        assertEquals(1, next.size());
        assertTrue(next.get(0).getAlarmMillis() > now);
    }
}
