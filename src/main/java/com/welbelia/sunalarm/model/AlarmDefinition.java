/*
 * Holds one user alarm as a Sugar ORM record: the event type, an optional minute offset, a weekday
 * bit mask, sound settings and the altitude and time-of-day values. New instances take their sound
 * defaults from the choices last remembered in DataModel. The sound setters write each new choice
 * back, so the next alarm starts from it. The name follows the event name given by
 * AlarmDefinitionFormatter until the user sets a different one. getJSONObject and the JSON
 * constructor convert to and from the export form using the enums' integer codes.
 */
package com.welbelia.sunalarm.model;

import android.media.RingtoneManager;
import android.net.Uri;

import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.welbelia.sunalarm.logging.FileLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The definition of an alarm as set up by the user: the event it belongs to, the offset to the
 * event, the weekdays and the way the user is alarmed. Stored with Sugar ORM.
 */
@Table(name = "alarmdefinition")
public class AlarmDefinition extends SugarRecord {

    private static final String TAG = "AlarmDefinition";

    /**
     * The events an alarm can belong to. The order is the order of R.array.eventArray:
     * the sun events first, then the moon events, then the time of day.
     */
    public enum AlarmEventType {
        SUNRISE,
        SUNSET,
        SUNNOON,
        ASTRONOMICAL_TWILIGHT_MORNING,
        NAUTICAL_TWILIGHT_MORNING,
        CIVIL_TWILIGHT_MORNING,
        ASTRONOMICAL_TWILIGHT_EVENING,
        NAUTICAL_TWILIGHT_EVENING,
        CIVIL_TWILIGHT_EVENING,
        GOLDEN_HOUR_MORNING_START,
        GOLDEN_HOUR_MORNING_END,
        GOLDEN_HOUR_EVENING_START,
        GOLDEN_HOUR_EVENING_END,
        BLUE_HOUR_MORNING_START,
        BLUE_HOUR_MORNING_END,
        BLUE_HOUR_EVENING_START,
        BLUE_HOUR_EVENING_END,
        ALTITUDE_MORNING,
        ALTITUDE_EVENING,
        SOLSTICE,
        EQUINOX,
        SOLAR_MIDNIGHT,
        MOONRISE,
        MOONSET,
        MOONTRANSIT,
        NEXT_NEW_MOON,
        NEXT_WAXING_CRESCENT,
        NEXT_FIRST_QUARTER,
        NEXT_WAXING_GIBBOUS,
        NEXT_FULL_MOON,
        NEXT_WANING_GIBBOUS,
        NEXT_THIRD_QUARTER,
        NEXT_WANING_CRESCENT,
        LOWER_CULMINATION_MOON,
        TIME_OF_DAY;

        /**
         * Ordinals below 22, SUNRISE through SOLAR_MIDNIGHT, count as sun events. MOONRISE
         * (ordinal 22) and every later constant, TIME_OF_DAY included, count as pro events.
         * Inserting a constant before MOONRISE moves this split.
         */
        private static final int SUN_EVENT_COUNT = 22;

        /**
         * The exported code is the ordinal, so reordering or removing constants changes what
         * earlier exports decode to.
         */
        public int getValue() {
            return ordinal();
        }

        public static AlarmEventType fromInteger(int value) {
            // Out-of-range codes, for example 99 or -1 from an export, fall back to SUNRISE
            // instead of throwing.
            return (value >= 0 && value < values().length) ? values()[value] : SUNRISE;
        }

        public static int getIndex(AlarmEventType type) {
            return type.ordinal();
        }

        public static boolean isSunEvent(AlarmEventType type) {
            return type.ordinal() < SUN_EVENT_COUNT;
        }

        public static int getSunEventCount() {
            return SUN_EVENT_COUNT;
        }

        public static boolean isProEventType(AlarmEventType type) {
            return !isSunEvent(type);
        }
    }

    /**
     * The ways the user is alarmed; UNDEF only marks "no choice yet" in the user interface.
     */
    public enum NotificationSoundType {
        /**
         * The integer codes are explicit, not ordinals: UNDEF is -1 and NONE is 0.
         */
        UNDEF(-1),
        NONE(0),
        RINGTONE(1),
        MUSIC(2),
        VOICE(3);

        private final int value;

        NotificationSoundType(int value) {
            this.value = value;
        }

        public static NotificationSoundType fromInteger(int value) {
            for (NotificationSoundType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            // Unknown codes, for example 7, fall back to RINGTONE.
            return RINGTONE;
        }

        public static int fromNotificationSoundType(NotificationSoundType type) {
            return type.value;
        }
    }

    private AlarmEventType type = AlarmEventType.SUNRISE;
    private String name = "";
    private int offsetMinutes = 0;
    private boolean active = true;
    private boolean showNotification = true;
    private NotificationSoundType notificationSoundType = NotificationSoundType.RINGTONE;
    private String soundUriString = "NONE";
    private String musicUriString = "";
    private String musicTitle = "";
    private boolean useOffset = false;
    private boolean nameSetByUser = false;
    private boolean vibrate = true;
    /**
     * Raw weekday bit mask. 0x7F sets all seven low bits. SelectedWeekdays wraps it on each get
     * and unwraps it on each set.
     */
    private int selectedWeekdays = 0x7F;
    private double altitude = 0.0;
    private double timeOfDay = 12.0;

    /**
     * Starts from the sound choice last remembered in DataModel. Without a remembered ringtone it
     * uses the system default alarm sound, and if there is none either, soundUriString stays
     * "NONE".
     */
    public AlarmDefinition() {
        DataModel dm = DataModel.getDataModel();
        notificationSoundType = dm.getLastNotificationSoundType();
        String lastRingtone = dm.getLastRingtoneUri();
        if (lastRingtone != null && !lastRingtone.isEmpty()) {
            soundUriString = lastRingtone;
        } else {
            Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            if (defaultUri != null) {
                soundUriString = defaultUri.toString();
            }
        }
        // The music title is taken together with the URI so both describe the same track.
        if (dm.getLastMusicUri() != null) {
            musicUriString = dm.getLastMusicUri();
            musicTitle = dm.getLastMusicTitle();
        }
        // Called last so the event name is computed from the finished defaults. nameSetByUser is
        // still false here, so name is always replaced.
        updateName();
    }

    /**
     * Copies the id as well, so the copy refers to the same stored record. Unlike the no-argument
     * constructor, it reads nothing from DataModel.
     */
    public AlarmDefinition(AlarmDefinition other) {
        setId(other.getId());
        type = other.type;
        name = other.name;
        offsetMinutes = other.offsetMinutes;
        active = other.active;
        showNotification = other.showNotification;
        notificationSoundType = other.notificationSoundType;
        soundUriString = other.soundUriString;
        musicUriString = other.musicUriString;
        musicTitle = other.musicTitle;
        useOffset = other.useOffset;
        nameSetByUser = other.nameSetByUser;
        vibrate = other.vibrate;
        selectedWeekdays = other.selectedWeekdays;
        altitude = other.altitude;
        timeOfDay = other.timeOfDay;
    }

    /**
     * Creates an alarm definition from an exported one; it gets a new id when saved.
     */
    public AlarmDefinition(JSONObject json) throws JSONException {
        // this() first fills defaults from DataModel, and every field is then overwritten.
        // musicTitle is the only optional key; any other missing key throws JSONException.
        this();
        // Fields are assigned directly rather than through setters, so importing neither changes
        // DataModel's remembered choices nor renames the alarm.
        type = AlarmEventType.fromInteger(json.getInt("type"));
        name = json.getString("name");
        offsetMinutes = json.getInt("offsetMinutes");
        active = json.getBoolean("active");
        showNotification = json.getBoolean("showNotification");
        notificationSoundType = NotificationSoundType.fromInteger(json.getInt("notificationSoundType"));
        soundUriString = json.getString("soundUriString");
        musicUriString = json.getString("musicUriString");
        musicTitle = json.optString("musicTitle", "");
        useOffset = json.getBoolean("useOffset");
        nameSetByUser = json.getBoolean("nameSetByUser");
        vibrate = json.getBoolean("vibrate");
        selectedWeekdays = json.getInt("selectedWeekdays");
        altitude = json.getDouble("altitude");
        timeOfDay = json.getDouble("timeOfDay");
    }

    public JSONObject getJSONObject() {
        JSONObject json = new JSONObject();
        // JSONObject.put throws for non-finite doubles, so a NaN or infinite altitude or timeOfDay
        // stops the export at that key. The partly filled object is still returned.
        try {
            json.put("type", type.getValue());
            json.put("name", name);
            json.put("offsetMinutes", offsetMinutes);
            json.put("active", active);
            json.put("showNotification", showNotification);
            // Exported as the explicit code, for example MUSIC as 2, which
            // NotificationSoundType.fromInteger maps back on import.
            json.put("notificationSoundType", NotificationSoundType.fromNotificationSoundType(notificationSoundType));
            json.put("soundUriString", soundUriString);
            json.put("musicUriString", musicUriString);
            json.put("musicTitle", musicTitle);
            json.put("useOffset", useOffset);
            json.put("nameSetByUser", nameSetByUser);
            json.put("vibrate", vibrate);
            json.put("selectedWeekdays", selectedWeekdays);
            json.put("altitude", altitude);
            json.put("timeOfDay", timeOfDay);
        } catch (JSONException e) {
            FileLog.e(TAG, "Failed to export alarm definition: " + e.getMessage());
        }
        return json;
    }

    /**
     * While the user has not named the alarm, its name is the name of its event.
     */
    private void updateName() {
        if (!nameSetByUser) {
            name = AlarmDefinitionFormatter.getAlarmDefinitionFormatter().getEventName(this);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Only a name that differs from the current event name marks the alarm as user-named.
        // Setting it back to the event name leaves the flag as it was. name must not be null.
        if (!name.equals(AlarmDefinitionFormatter.getAlarmDefinitionFormatter().getEventName(this))) {
            nameSetByUser = true;
        }
        this.name = name;
    }

    public AlarmEventType getType() {
        return type;
    }

    /**
     * Changing the event renames an alarm the user has not named, for example from the sunrise
     * name to the sunset name.
     */
    public void setType(AlarmEventType type) {
        this.type = type;
        updateName();
    }

    public int getOffsetMinutes() {
        return offsetMinutes;
    }

    public void setOffsetMinutes(int offsetMinutes) {
        this.offsetMinutes = offsetMinutes;
    }

    public boolean useOffset() {
        return useOffset;
    }

    public void setUseOffset(boolean useOffset) {
        this.useOffset = useOffset;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public void setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
    }

    public NotificationSoundType getNotificationSoundType() {
        return notificationSoundType;
    }

    public void setNotificationSoundType(NotificationSoundType notificationSoundType) {
        this.notificationSoundType = notificationSoundType;
        // UNDEF is not remembered, so the next new alarm keeps the last real choice.
        if (notificationSoundType != NotificationSoundType.UNDEF) {
            DataModel.getDataModel().setLastNotificationSoundType(notificationSoundType);
        }
    }

    public String getSoundUriString() {
        return soundUriString;
    }

    public void setSoundUriString(String soundUriString) {
        // Each sound setter also records its value in DataModel, which the no-argument constructor
        // reads for the next alarm.
        this.soundUriString = soundUriString;
        DataModel.getDataModel().setLastRingtoneUri(soundUriString);
    }

    public String getMusicUriString() {
        return musicUriString;
    }

    public void setMusicUriString(String musicUriString) {
        this.musicUriString = musicUriString;
        DataModel.getDataModel().setLastMusicUri(musicUriString);
    }

    public String getMusicTitle() {
        return musicTitle;
    }

    public void setMusicTitle(String musicTitle) {
        this.musicTitle = musicTitle;
        DataModel.getDataModel().setLastMusicTitle(musicTitle);
    }

    public boolean isNameSetByUser() {
        return nameSetByUser;
    }

    public void setNameSetByUser(boolean nameSetByUser) {
        this.nameSetByUser = nameSetByUser;
        // Clearing the flag resets name to the event name at once; setting it keeps the current
        // name.
        updateName();
    }

    public boolean mustVibrate() {
        return vibrate;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public SelectedWeekdays getSelectedWeekdays() {
        // Returns a new wrapper on each call, so changes to it take effect only through
        // setSelectedWeekdays.
        return new SelectedWeekdays(selectedWeekdays);
    }

    public void setSelectedWeekdays(SelectedWeekdays selectedWeekdays) {
        this.selectedWeekdays = selectedWeekdays.getRawValue();
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
        // updateName runs so that a name the user has not set is recomputed with the new value.
        updateName();
    }

    public double getTimeOfDay() {
        return timeOfDay;
    }

    public void setTimeOfDay(double timeOfDay) {
        this.timeOfDay = timeOfDay;
        updateName();
    }
}
