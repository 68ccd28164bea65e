/*
 * Runs a ringing alarm from start to end. It posts a high-importance notification with snooze and
 * dismiss actions, plays sound through a bound sound player service, and can arm an auto-stop
 * timer and a shake detector; dismiss tears all of this down. Callers share one instance from
 * getTheAlarmController. notifyUser, snooze and dismiss work together through the remembered alarm
 * definition, the snoozing and active flags, and the player binder. When no player is held yet,
 * playing or stopping first binds the service and acts in the connection callback, so those steps
 * finish asynchronously.
 */
package com.welbelia.sunalarm.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.format.DateFormat;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.seismic.ShakeDetector;
import com.welbelia.sunalarm.AlarmActivity;
import com.welbelia.sunalarm.AlarmSoundPlayerService;
import com.welbelia.sunalarm.Helpers;
import com.welbelia.sunalarm.IAlarmSoundPlayer;
import com.welbelia.sunalarm.MainActivity;
import com.welbelia.sunalarm.NotificationActionService;
import com.welbelia.sunalarm.R;
import com.welbelia.sunalarm.SunAlarmApp;
import com.welbelia.sunalarm.logging.FileLog;

import java.util.Calendar;
import java.util.Locale;

/**
 * Implements ShakeDetector.Listener so that a detected shake calls hearShake, which dismisses the
 * current alarm.
 */
public class AlarmController implements ShakeDetector.Listener {
    private static final String TAG = "AlarmController";

    /**
     * All alarm notifications are posted on this channel. Android keeps a channel's settings once
     * it exists under an id, so the settings in the constructor only apply when this id is first
     * created.
     */
    private static final String CHANNEL_ID = "alarmChannel2";

    /**
     * Lazily created by the synchronized getTheAlarmController and then reused for the life of the
     * process.
     */
    private static AlarmController theAlarmController = null;

    /**
     * Binder proxy to the sound player. It stays null until a bind completes and goes back to null
     * on disconnect, and every play and stop path checks it to decide whether to bind first.
     */
    private IAlarmSoundPlayer alarmSoundPlayer;
    /**
     * True while a stop runnable is posted, which keeps startAlarmStopTimer from posting a second
     * one.
     */
    private boolean stopAlarmTimerActive;
    /**
     * The runnable currently posted on stopAlarmHandler, kept so that stopAlarmStopTimer can
     * remove it.
     */
    private Runnable doStopAlarm;
    private final Handler stopAlarmHandler;

    /**
     * The definition recorded by the last notifyUser call. The dismiss and dismissSnoozing
     * overloads that take no definition use it.
     */
    private AlarmDefinition currentAlarmDefinition;
    private final SensorManager sensorManager;
    private final ShakeDetector shakeDetector;
    /**
     * Set by showNotification: true for a snooze notification and false otherwise. While it is
     * true, cancelNotification(int) also removes id + 1000, and dismiss keeps the notification
     * when it is not rescheduling.
     */
    private boolean isSnoozing = false;

    /**
     * Set when notifyUser(Context, AlarmDefinition, ScheduledAlarm) starts ringing and cleared by
     * dismiss, so a second alarm cannot ring over an active one.
     */
    private boolean alarmIsActive = false;

    /**
     * A null definition is ignored. The Long id is narrowed to an int to match the notification
     * ids used elsewhere.
     */
    private void cancelNotification(AlarmDefinition alarmDefinition) {
        if (alarmDefinition != null) {
            cancelNotification((int) alarmDefinition.getId().longValue());
        }
    }

    /**
     * Stops shake detection and the sound, then optionally cancels the notification and hands the
     * definition back to the scheduler for its next run. With a null definition only the stopping
     * happens.
     */
    public void dismiss(Context context, AlarmDefinition alarmDefinition, boolean rescheduleAlarm, boolean cancelNotification) {
        if (SunAlarmApp.DO_LOG) {
            FileLog.i(TAG, "dismiss");
            FileLog.i(TAG, "AlarmController = " + this);
        }

        // Cleared first so the next notifyUser overload that checks this flag is allowed to ring
        // again.
        alarmIsActive = false;
        shakeDetector.stop();
        // With no player bound yet, the stop happens in the bind callback, after this method has
        // returned.
        if (alarmSoundPlayer == null) {
            connectToAlarmSoundPlayerServiceAndStop(context);
        } else {
            doStopAlarmSound();
        }

        if (alarmDefinition != null) {
            if (cancelNotification) {
                // Example: cancelNotification true, rescheduleAlarm false and isSnoozing true
                // leaves the snooze notification visible. With rescheduleAlarm true it is removed.
                if (rescheduleAlarm || !this.isSnoozing) {
                    cancelNotification(alarmDefinition);
                }
            }
            if (rescheduleAlarm) {
                AlarmScheduler.getAlarmScheduler().scheduleAlarm(alarmDefinition);
            }
        } else {
            if (SunAlarmApp.DO_LOG) {
                FileLog.d(TAG, "no alarm definition found -> cannot schedule next alarm");
            }
        }

        if (SunAlarmApp.DO_LOG) {
            FileLog.i(TAG, "dismiss - done");
        }
    }

    /**
     * Uses the definition remembered by the last notifyUser call.
     */
    public void dismissSnoozing(Context context) {
        dismissSnoozing(context, currentAlarmDefinition);
    }

    /**
     * Variant driven by a scheduled alarm: it looks up the definition by id, then posts the
     * notification, arms shake detection and plays sound. It neither reads nor sets alarmIsActive,
     * and it leaves isSnoozing as it was. If the definition is not found, it only logs to the file
     * log and Crashlytics.
     */
    public void notifyUser(Context context, ScheduledAlarm scheduledAlarm) {
        if (SunAlarmApp.DO_LOG) {
            FileLog.i(TAG, "notifyUser");
        }
        AlarmDefinition alarmDefinition = AlarmDefinitionManager.findById(scheduledAlarm.getAlarmDefinitionId());
        if (alarmDefinition != null) {
            currentAlarmDefinition = alarmDefinition;

            // send close message
            context.sendBroadcast(new Intent("ACTION_CLOSE"));

            if (SunAlarmApp.DO_LOG) {
                FileLog.i(TAG, "preparing notification");
            }
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Without a NotificationManager, neither shake detection nor sound is started.
            if (notificationManager != null) {

                Intent intent = new Intent(context, AlarmActivity.class);
                intent.putExtra("id", scheduledAlarm.getId());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 0 with FLAG_UPDATE_CURRENT means every full-screen intent shares
                // one PendingIntent, and each post replaces its "id" extra with this scheduled
                // alarm's id.
                PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(context, 0,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                NotificationCompat.Builder notificationBuilder = getAlarmNotificationBuilder(context, scheduledAlarm, alarmDefinition, false);
                // The full-screen intent that opens AlarmActivity is attached only when the
                // definition's isShowNotification is true.
                if (alarmDefinition.isShowNotification()) {
                    notificationBuilder.setFullScreenIntent(fullScreenPendingIntent, true);
                }

                // Example: definition 7 posts under id 7, or under 1007 when the scheduled alarm
                // is snoozing. 1007 is the extra id that cancelNotification(int) removes while
                // isSnoozing is set.
                int notificationId = (int) alarmDefinition.getId().longValue();
                if (scheduledAlarm.isSnoozing()) {
                    notificationId += 1000;
                }
                notificationManager.notify(notificationId, notificationBuilder.build());

                if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SHAKE_TO_DISMISS", true)) {
                    shakeDetector.start(sensorManager);
                }
                playAlarmSound(context, alarmDefinition);
            }
        } else {
            //noinspection SpellCheckingInspection
            FileLog.e(TAG, "notifyUser - could not find alarm definition with id = " + scheduledAlarm.getAlarmDefinitionId());
            //noinspection SpellCheckingInspection
            FirebaseCrashlytics.getInstance().log("notifyUser - could not find alarm definition with id = " + scheduledAlarm.getAlarmDefinitionId());
        }
    }

    /**
     * Uses the application context, so it works without a caller's context. The +1000 companion id
     * is cancelled only while isSnoozing is true.
     */
    private void cancelNotification(int notificationId) {
        NotificationManager notificationManager = (NotificationManager) SunAlarmApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
            if (this.isSnoozing) {
                notificationManager.cancel(notificationId + 1000);
            }
        }
    }

    /**
     * Clears the snoozing alarm in the scheduler before the full dismiss, which reschedules the
     * alarm and cancels its notification.
     */
    public void dismissSnoozing(Context context, AlarmDefinition alarmDefinition) {
        AlarmScheduler.getAlarmScheduler().clearSnoozingAlarm(alarmDefinition);
        dismiss(context, alarmDefinition, true, true);
    }

    public void dismiss(Context context, boolean rescheduleAlarm, boolean cancelNotification) {
        dismiss(context, currentAlarmDefinition, rescheduleAlarm, cancelNotification);
    }

    /**
     * Cancels any earlier notification for this definition and then, unless an alarm is already
     * ringing, posts a non-snooze notification, starts sound and marks the alarm active. When an
     * alarm is active, only the cancel runs.
     */
    public void notifyUser(Context context, AlarmDefinition alarmDefinition, ScheduledAlarm scheduledAlarm) {
        if (SunAlarmApp.DO_LOG) {
            FileLog.i(TAG, "Notify user");
        }
        this.currentAlarmDefinition = alarmDefinition;
        int notificationId = (int) alarmDefinition.getId().longValue();
        // This runs before showNotification resets isSnoozing, so a previous snooze's id + 1000
        // notification is removed as well.
        cancelNotification(notificationId);

        if (! alarmIsActive) {
            showNotification(context, alarmDefinition, scheduledAlarm, false);
            notificationId = (int) alarmDefinition.getId().longValue();
            if (alarmSoundPlayer == null) {
                connectToAlarmSoundPlayerServiceAndPlay(context, notificationId);
            } else {
                doPlayAlarmSound(context, notificationId);
            }
            alarmIsActive = true;
        } else {
            if (SunAlarmApp.DO_LOG) {
                FileLog.i(TAG, "alarm is active -> no notification");
            }
        }
    }

    /**
     * Private so that instances come only from getTheAlarmController. The context passed in here
     * supplies the system services and registers the channel.
     */
    private AlarmController(Context context) {
        // new Handler() binds to the looper of the thread that first builds the controller, and
        // the auto-stop runnable runs on that thread.
        stopAlarmHandler = new Handler();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shakeDetector = new ShakeDetector(this);

        // Create alarm notification channel
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // High importance is what lets the channel show alarms prominently. It cannot be raised
        // later for an id that already exists.
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Alarm channel", importance);
        channel.setDescription("Active alarm");
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        // The channel is silent because sound comes from the bound player, so the two sources
        // never play together.
        channel.setSound(null, null); // We will be sending sound using AlarmSoundPlayer
        channel.setShowBadge(false);
        channel.setBypassDnd(true);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Binds with the application context so the binding does not depend on the caller's lifetime.
     * BIND_AUTO_CREATE creates the service if needed. Each call registers a new ServiceConnection,
     * and playback starts in onServiceConnected.
     */
    private void connectToAlarmSoundPlayerServiceAndPlay(Context context, int alarmDefinitionId) {
        Intent intent = new Intent(context.getApplicationContext(), AlarmSoundPlayerService.class);
        intent.setAction(IAlarmSoundPlayer.class.getName());

        ServiceConnection alarmSoundPlayerConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                alarmSoundPlayer = IAlarmSoundPlayer.Stub.asInterface(service);
                doPlayAlarmSound(context, alarmDefinitionId);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After a disconnect the proxy is dropped, so the next play or stop binds again.
                FileLog.e(TAG, "Service has unexpectedly disconnected");
                alarmSoundPlayer = null;
            }
        };
        context.getApplicationContext().bindService(intent, alarmSoundPlayerConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Same binding as connectToAlarmSoundPlayerServiceAndPlay, except that it stops sound once
     * connected.
     */
    private void connectToAlarmSoundPlayerServiceAndStop(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), AlarmSoundPlayerService.class);
        intent.setAction(IAlarmSoundPlayer.class.getName());

        ServiceConnection alarmSoundPlayerConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                alarmSoundPlayer = IAlarmSoundPlayer.Stub.asInterface(service);
                doStopAlarmSound();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                FileLog.e(TAG, "Service has unexpectedly disconnected");
                alarmSoundPlayer = null;
            }
        };
        context.getApplicationContext().bindService(intent, alarmSoundPlayerConnection, Context.BIND_AUTO_CREATE);
    }


    /**
     * Built when the timer is armed. When it fires, it dismisses with rescheduling and cancels the
     * notification only if CANCEL_NOTIFICATION_AFTER_STOP is set (true when unset).
     */
    private Runnable createStopAlarmRunnable(final Context context) {
        return () -> {
            if (SunAlarmApp.DO_LOG) {
                FileLog.d(TAG, "stopping Alarm");
            }
            boolean cancelNotification = PreferenceManager.getDefaultSharedPreferences(context).
                    getBoolean("CANCEL_NOTIFICATION_AFTER_STOP", true);
            dismiss(context, true, cancelNotification);
            if (cancelNotification) {
                // send close message
                context.sendBroadcast(new Intent("ACTION_CLOSE"));
            }
        };
    }

    /**
     * Does nothing while no player is bound. The stop timer is armed only after play succeeds; a
     * RemoteException is logged and leaves no timer.
     */
    private void doPlayAlarmSound(Context context, int alarmDefinitionId) {
        if (alarmSoundPlayer != null) {
            try {
                alarmSoundPlayer.play(alarmDefinitionId);
                startAlarmStopTimer(context);
            } catch (RemoteException e) {
                FileLog.e(TAG, "Failed to play alarmSound: " + e.getMessage());
                e.printStackTrace(System.err);
            }
        }
    }

    /**
     * Removes the pending auto-stop before stopping sound, so the runnable cannot fire a second
     * dismiss afterwards.
     */
    private void doStopAlarmSound() {
        if (alarmSoundPlayer != null) {
            try {
                stopAlarmStopTimer();
                alarmSoundPlayer.stop();
            } catch (RemoteException | NullPointerException e) {
                FileLog.e(TAG, "Failed to stop playing alarmSound: " + e.getMessage());
                e.printStackTrace(System.err);
            }
        }
    }

    /**
     * Titles the notification with the alarm name, prefixed with the snoozing label for snooze
     * notifications. The body gives the event name and the formatted event time. Tapping it opens
     * MainActivity; a snooze action is added only to non-snooze notifications, and a dismiss
     * action is always added.
     */
    private NotificationCompat.Builder getAlarmNotificationBuilder(Context context, ScheduledAlarm scheduledAlarm, AlarmDefinition alarmDefinition, boolean snoozeNotification) {
        String alarmName = alarmDefinition.getName();
        if (snoozeNotification) {
            alarmName = SunAlarmApp.getContext().getString(R.string.snoozing) + " - " + alarmName;
        }
        String notificationText = String.format(Locale.getDefault(),
                context.getString(R.string.alarm_notification_text),
                AlarmDefinitionFormatter.getAlarmDefinitionFormatter().getEventName(alarmDefinition),
                DataModel.getDataModel().formatDateTime(scheduledAlarm.getEventMillis()));
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(alarmName)
                .setSmallIcon(R.drawable.ic_logo_notification)
                .setColor(Helpers.getColorFromTheme(context, R.attr.colorPrimary))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText))
                .setAutoCancel(true)
                .setCategory("alarm")
                .setContentText(notificationText);

        int requestId = (int) alarmDefinition.getId().longValue();
        Intent intent = new Intent(SunAlarmApp.getContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("notificationId", requestId);
        // Request code 0 with FLAG_UPDATE_CURRENT makes all content intents one shared
        // PendingIntent whose notificationId extra is overwritten on each build.
        PendingIntent clickIntent = PendingIntent.getActivity(SunAlarmApp.getContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder.setContentIntent(clickIntent);

        if (!snoozeNotification) {
            // SNOOZE falls back to 10 when unset. A value of 0 or less hides the snooze button.
            if (PreferenceManager.getDefaultSharedPreferences(context).getInt("SNOOZE", 10) > 0) {
                Intent snoozeIntent = new Intent(SunAlarmApp.getContext(), NotificationActionService.class)
                        .setAction("ACTION_SNOOZE");
                snoozeIntent.putExtra("AlarmDefinitionId", alarmDefinition.getId().longValue());
                snoozeIntent.putExtra("ScheduledAlarmId", scheduledAlarm.getId().longValue());
                snoozeIntent.putExtra("Snoozing", false);
                // The definition id is the request code, so each definition has its own snooze
                // PendingIntent. The snooze and dismiss intents share that code but are still
                // distinct PendingIntents because their actions differ. FLAG_ONE_SHOT lets each be
                // sent only once.
                PendingIntent snoozePendingIntent = PendingIntent.getService(SunAlarmApp.getContext(), requestId, snoozeIntent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                notificationBuilder.addAction(new NotificationCompat.Action(R.drawable.ic_timer_white_24dp,
                        SunAlarmApp.getContext().getString(R.string.snooze),
                        snoozePendingIntent));
            }
        }

        Intent dismissIntent = new Intent(SunAlarmApp.getContext(), NotificationActionService.class)
                .setAction("ACTION_DISMISS");
        dismissIntent.putExtra("AlarmDefinitionId", (long) alarmDefinition.getId());
        PendingIntent dismissPendingIntent = PendingIntent.getService(SunAlarmApp.getContext(), requestId, dismissIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder.addAction(new NotificationCompat.Action(R.drawable.ic_stop_white_24dp,
                SunAlarmApp.getContext().getString(R.string.dismiss),
                dismissPendingIntent));

        // Swiping the notification away sends the same one-shot dismiss intent as the button, so
        // only one of the two can fire.
        notificationBuilder.setDeleteIntent(dismissPendingIntent);
        return notificationBuilder;
    }

    /**
     * The context is used only by the first call, which builds the instance. Later calls ignore
     * it.
     */
    public static synchronized AlarmController getTheAlarmController(Context context) {
        if (theAlarmController == null) {
            theAlarmController = new AlarmController(context);
        }
        return theAlarmController;
    }

    /**
     * The definition id, narrowed to an int, is what the player receives to choose the sound.
     */
    private void playAlarmSound(Context context, AlarmDefinition alarmDefinition) {
        int notificationId = (int) alarmDefinition.getId().longValue();
        if (alarmSoundPlayer == null) {
            connectToAlarmSoundPlayerServiceAndPlay(context, notificationId);
        } else {
            doPlayAlarmSound(context, notificationId);
        }
    }

    /**
     * Sets isSnoozing before cancelling, so entering a snooze also removes the id + 1000
     * notification. The new notification always posts under the plain id, replacing any earlier
     * one there.
     */
    private void showNotification(Context context, AlarmDefinition alarmDefinition, ScheduledAlarm scheduledAlarm, boolean snoozeNotification) {
        this.isSnoozing = snoozeNotification;
        cancelNotification(alarmDefinition);

        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SHAKE_TO_DISMISS", true)) {
            shakeDetector.start(sensorManager);
        }

        NotificationCompat.Builder notificationBuilder = getAlarmNotificationBuilder(context, scheduledAlarm, alarmDefinition, snoozeNotification);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            int notificationId = (int) alarmDefinition.getId().longValue();
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
        if (SunAlarmApp.DO_LOG) {
            FileLog.i(TAG, "Notification sent");
        }
    }

    /**
     * Arms at most one auto-stop. STOP_ALARM (default 10) is the timeout, read as seconds when
     * STOP_DURATION_UNIT is 0 and as minutes otherwise. Example: 10 with unit 1 gives 10 × 60000 =
     * 600000 ms. A timeout of 0 or less disables the timer.
     */
    private void startAlarmStopTimer(Context context) {
        if (! stopAlarmTimerActive) {
            if (SunAlarmApp.DO_LOG) {
                FileLog.d(TAG, "startAlarmStopTimer");
            }
            int alarmTimeout = PreferenceManager.getDefaultSharedPreferences(context).getInt("STOP_ALARM", 10);
            if ( alarmTimeout > 0) {
                stopAlarmTimerActive = true;
                doStopAlarm = createStopAlarmRunnable(context);
                stopAlarmHandler.removeCallbacks(doStopAlarm);
                int durationFactor = (PreferenceManager.getDefaultSharedPreferences(context).getInt("STOP_DURATION_UNIT", 1) == 0) ? 1000 : 60 * 1000;
                // The long cast keeps large minute values from overflowing int arithmetic.
                stopAlarmHandler.postDelayed(doStopAlarm, (long) alarmTimeout * durationFactor);
            }
        }
    }

    /**
     * Safe to call when no timer is armed; the flag check skips the removal.
     */
    private void stopAlarmStopTimer() {
        if (stopAlarmTimerActive) {
            if (SunAlarmApp.DO_LOG) {
                FileLog.d(TAG, "stopUpdateTimer");
            }
            stopAlarmHandler.removeCallbacks(doStopAlarm);
            stopAlarmTimerActive = false;
        }
    }

    /*
        ShakeDetector.Listener interface
     */
    @Override
    public void hearShake() {
        // Shake callbacks carry no context, so dismiss uses the application context and the
        // definition from the last notifyUser call.
        if (SunAlarmApp.DO_LOG) {
            FileLog.i(TAG, "hearShake( )");
        }
        dismiss(SunAlarmApp.getContext(), true, true);
        shakeDetector.stop();
    }

    public boolean isSnoozing() {
        return this.isSnoozing;
    }

    /**
     * Reposts the notification as a snooze notification and moves the scheduled alarm forward from
     * now. Sound and the stop timer are left as they are. The new time is saved and then handed to
     * AlarmManager through the scheduler.
     */
    public void snooze(Context context, AlarmDefinition alarmDefinition, ScheduledAlarm scheduledAlarm, int snoozeTime) {
        if (SunAlarmApp.DO_LOG) {
            FileLog.i(TAG, "snooze");
            FileLog.i(TAG, "old alarm: " + scheduledAlarm.getAlarmMillis());
            FileLog.i(TAG, "snoozeSpan: " + snoozeTime);
        }
        showNotification(context, alarmDefinition, scheduledAlarm, true);

        // SNOOZE_DURATION_UNIT of 0 means seconds; any other value, including the default 1, means
        // minutes.
        int durationFactor = (PreferenceManager.getDefaultSharedPreferences(context).getInt("SNOOZE_DURATION_UNIT",1) == 0) ? 1000 : 60 * 1000;
        Calendar snoozeAlarmTime = Calendar.getInstance();
        // Example: snoozeTime 10 in minutes moves the alarm to now + 600000 ms. The long cast
        // avoids int overflow, since 40000 × 60000 would already exceed the int range.
        snoozeAlarmTime.setTimeInMillis(snoozeAlarmTime.getTimeInMillis() + (long) snoozeTime * durationFactor);
        scheduledAlarm.setAlarmMillis(snoozeAlarmTime.getTimeInMillis());
        scheduledAlarm.setSnoozing(true);
        // Saved before scheduling, so the stored alarm already carries the new time and snoozing
        // flag when AlarmManager is set.
        scheduledAlarm.save();
        if (SunAlarmApp.DO_LOG) {
            FileLog.i(TAG, "new snoozing alarm: " + scheduledAlarm.getAlarmMillis());
            String dateString = DateFormat.format("dd/MM/yyyy hh:mm:ss", scheduledAlarm.getAlarmMillis()).toString();
            FileLog.i(TAG, dateString);
        }
        AlarmScheduler.getAlarmScheduler().scheduleWithAlarmManager(alarmDefinition, scheduledAlarm);
    }
}
