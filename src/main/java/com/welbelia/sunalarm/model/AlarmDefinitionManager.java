/*
 * Keeps one in-memory, process-wide list of alarm definitions loaded from the SugarRecord store,
 * ordered by a sort mode held in the default shared preferences. getAlarmDefinitions() loads the
 * list lazily: it runs findAllAlarmDefinitions() and then sorts. Definitions obtained through the
 * load, findById() or add() go through a static id cache, so a given id maps to one shared object.
 * Modes 0 to 2 sort with a comparator. Modes 3 and above replay a user-defined id order saved as a
 * space-separated string, which storeAlarmDefinitionListOrder() writes back.
 */
package com.welbelia.sunalarm.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.orm.SugarRecord;
import com.welbelia.sunalarm.SunAlarmApp;
import com.welbelia.sunalarm.logging.FileLog;
import com.welbelia.sunalarm.model.AlarmDefinition.AlarmEventType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import cache.IdCache;

public class AlarmDefinitionManager {

    /**
     * The saved order has the format of definition ids joined by single spaces with a trailing
     * space, for example "5 2 7 ".
     */
    private static final String ALARM_DEF_LIST_ORDER = "ALARM_DEF_LIST_ORDER"; //join as string from alarm definition id list...
    private static final String TAG = AlarmDefinitionManager.class.getName();
    /**
     * Maps definition ids to the shared AlarmDefinition instance; find(), findById() and add() add
     * entries, and only remove() drops them.
     */
    private static final IdCache idCache = new IdCache();
    /**
     * Null until the first getAlarmDefinitions() call; the user-defined sort branch replaces it
     * with a new list rather than sorting in place.
     */
    private static List<AlarmDefinition> mAlarmDefinitions;

    /**
     * Reads the mode that setAlarmDefinitionListSortOrder() saved as a string under
     * "ALARM_SORT_ORDER", defaulting to "0" (active first); a stored value that is not an integer
     * makes parseInt throw.
     */
    public static void sortAlarmDefinitionList() {
        Context context = SunAlarmApp.getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String wantedSortOrderStr = prefs.getString("ALARM_SORT_ORDER", "0");
        int wantedSortOrder = Integer.parseInt(wantedSortOrderStr);
        sortAlarmDefinitionList(wantedSortOrder);
    }

    /**
     * Modes 0, 1 and 2 sort the shared list in place with a comparator; any value of 3 or more
     * applies the saved user-defined id order instead.
     */
    public static void sortAlarmDefinitionList(int wantedSortOrder) {
        if (wantedSortOrder < 3) { //norm sort...
            getAlarmDefinitions().sort((ad1, ad2) -> {
                try {
                    switch (wantedSortOrder) {
                        case 0: //active first, then by next alarm
                            if (ad1.isActive() != ad2.isActive()) {
                                return ad1.isActive() ? -1 : 1;
                            } else if (!ad1.isActive()) { // both inactive: sort on name!
                                return ad1.getName().compareToIgnoreCase(ad2.getName());
                            } else { // both active
                                // Both active: order by the next alarm time computed for each, so
                                // the sooner one comes first; a definition for which no
                                // ScheduledAlarm can be created goes after one that has it (s1
                                // valid, s2 null gives -1), and two without any fall back to name
                                // order.
                                ScheduledAlarm s1 = ScheduledAlarm.createScheduledAlarm(ad1);
                                ScheduledAlarm s2 = ScheduledAlarm.createScheduledAlarm(ad2);
                                if (s1 == null && s2 == null) {
                                    return ad1.getName().compareToIgnoreCase(ad2.getName());
                                } else if (s1 != null) { //if s1 is valid, but not s2, s1 is first
                                    return (s2 == null) ? -1 : Long.compare(s1.getAlarmMillis(), s2.getAlarmMillis());
                                } else { //s1 is null, so it belongs to the end...
                                    return 1;
                                }
                            }

                        case 1: //NAME_ASC
                            return ad1.getName().compareToIgnoreCase(ad2.getName());
                        case 2: //NAME_DESC
                            return (ad2.getName().compareToIgnoreCase(ad1.getName()));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Failed to sort: elements ad1: " + ad1 + " ad2: " + ad2);
                    Log.e(TAG, "exception: ", e);
                }
                // Also reached for a negative mode, which matches no case, so every pair compares
                // equal and the stable sort leaves the order unchanged.
                return 0;
            });
        } else { //USER_DEFINED
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SunAlarmApp.getContext());
            if (prefs != null) { //reorder...
                List<AlarmDefinition> ret = new ArrayList<>();
                // An empty or missing order string leaves the list as loaded.
                String order = prefs.getString(ALARM_DEF_LIST_ORDER, "");
                if (!order.isEmpty()) {
                    boolean isExceptionOrder = false;
                    // collect order, but also create exception list if needed
                    List<AlarmDefinition> alarmDefinitions = getAlarmDefinitions();
                    // Example: saved "5 2 " with loaded ids [2, 5, 7] gives [5, 2] from this loop,
                    // then 7 is appended below and the order is rewritten as "5 2 7 "; saved ids
                    // with no matching definition are skipped.
                    String[] orderValues = order.split(" ");
                    for (String orderValue : orderValues) {
                        // Skips empty tokens, such as those from two spaces in a row.
                        if (!orderValue.isEmpty()) {
                            AlarmDefinition w = null;
                            for (AlarmDefinition ad : alarmDefinitions) {
                                if (ad.getId() == Long.parseLong(orderValue)) {
                                    w = ad;
                                    // This removes from the same list object as mAlarmDefinitions,
                                    // so what remains afterwards is exactly the definitions not
                                    // named in the saved order; the break right after keeps the
                                    // for-each iterator from seeing the change.
                                    alarmDefinitions.remove(ad);
                                    break;
                                }
                            }
                            if (w != null) {
                                ret.add(w);
                            }
                        }
                    }
                    // Leftover definitions go to the end, and the saved order is refreshed so it
                    // names them too.
                    if (!alarmDefinitions.isEmpty()) {
                        isExceptionOrder = true;
                        ret.addAll(alarmDefinitions);
                    }
                    // Must be assigned before storeAlarmDefinitionListOrder(), which reads the
                    // list back through getAlarmDefinitions().
                    mAlarmDefinitions = ret;
                    if (isExceptionOrder) {
                        storeAlarmDefinitionListOrder();
                    }
                }
            }
        }
    }

    /**
     * Does nothing when the id is already in the cache; otherwise caches the definition, appends
     * it and re-sorts with the saved mode.
     */
    public static void add(AlarmDefinition newAlarmDefinition) {
        if (idCache.get(newAlarmDefinition.getId()) == null) {
            idCache.put(newAlarmDefinition.getId(), newAlarmDefinition);
            getAlarmDefinitions().add(newAlarmDefinition);
            sortAlarmDefinitionList();
        }
    }

    /**
     * Writes to the file log only when SunAlarmApp.DO_LOG is set.
     */
    public static void dumpAlarmDefinitions(List<AlarmDefinition> alarmDefinitions) {
        if (SunAlarmApp.DO_LOG) {
            FileLog.i(AlarmDefinitionManager.class.getSimpleName(), "Dumping alarm definitions:");
            for (AlarmDefinition ad : alarmDefinitions) {
                FileLog.i(AlarmDefinitionManager.class.getSimpleName(), ad.getName() + ": " + ad.isActive());
                FileLog.i(AlarmDefinitionManager.class.getSimpleName(), "Type: " + ad.getNotificationSoundType());
                FileLog.i(AlarmDefinitionManager.class.getSimpleName(), ad.getMusicTitle() + ": " + ad.getMusicUriString());
            }
        }
    }

    /**
     * Returns the instance already cached for this id, so callers share one object per id; a
     * definition not yet cached is cached and returned as is.
     */
    private static AlarmDefinition find(AlarmDefinition ad) {
        AlarmDefinition cachedAlarmDef = (AlarmDefinition) idCache.get(ad.getId());
        if (cachedAlarmDef == null) {
            idCache.put(ad.getId(), ad);
            return ad;
        }
        return cachedAlarmDef;
    }

    /**
     * Loads every stored definition, swapping each for its cached instance, and applies the
     * twilight type remapping while the data model's flag is set.
     */
    private static List<AlarmDefinition> findAllAlarmDefinitions() {
        DataModel dm = DataModel.getDataModel();
        List<AlarmDefinition> result = new ArrayList<>();
        Iterator<AlarmDefinition> alarmDefinitions = SugarRecord.findAll(AlarmDefinition.class);
        while (alarmDefinitions.hasNext()) {
            AlarmDefinition ad = alarmDefinitions.next();
            ad = find(ad);
            result.add(ad);

            // The flag is checked per record and cleared only after the loop, so every record
            // loaded in this pass is handled; each is saved while the flag is set, even when its
            // type stays the same.
            if (dm.mustFixTwilightAlarms()) {
                // Only these four twilight types change, each to another of the four; any other
                // type keeps its value.
                switch (ad.getType()) {
                    case NAUTICAL_TWILIGHT_EVENING:
                        ad.setType(AlarmEventType.ASTRONOMICAL_TWILIGHT_EVENING);
                        break;

                    case NAUTICAL_TWILIGHT_MORNING:
                        ad.setType(AlarmEventType.CIVIL_TWILIGHT_MORNING);
                        break;

                    case CIVIL_TWILIGHT_MORNING:
                        ad.setType(AlarmEventType.NAUTICAL_TWILIGHT_EVENING);
                        break;

                    case ASTRONOMICAL_TWILIGHT_EVENING:
                        ad.setType(AlarmEventType.NAUTICAL_TWILIGHT_MORNING);
                        break;
                }
                ad.save();
            }

            if (SunAlarmApp.DO_LOG) {
                FileLog.i(AlarmDefinitionManager.class.getSimpleName(), "Alarm Definition with id = " + ad.getId());
            }
            FirebaseCrashlytics.getInstance().log(AlarmDefinitionManager.class.getSimpleName() + ": Alarm Definition with id = " + ad.getId());
        }

        // Clearing and saving the flag means a later load will not rotate the types again.
        if (dm.mustFixTwilightAlarms()) {
            dm.resetMustFixTwilightAlarms();
            dm.save();
        }

        return result;
    }

    /**
     * Checks the id cache first and falls back to the database, caching a found record; returns
     * null when no record has this id.
     */
    public static AlarmDefinition findById(Long id) {
        AlarmDefinition alarmDefinition = (AlarmDefinition) idCache.get(id);
        if (alarmDefinition == null) {
            alarmDefinition = SugarRecord.findById(AlarmDefinition.class, id);
            if (alarmDefinition != null) {
                idCache.put(alarmDefinition.getId(), alarmDefinition);
            }
        }
        return alarmDefinition;
    }

    /**
     * Returns the shared list itself, not a copy, so changes a caller makes are seen by every
     * later caller.
     */
    public static List<AlarmDefinition> getAlarmDefinitions() {
        if (mAlarmDefinitions == null) {
            loadAlarmDefinitionsList();
        }
        return mAlarmDefinitions;
    }

    /**
     * Replaces the current list with a fresh load and re-sorts it; cached instances are reused by
     * id, so objects already handed out stay the same.
     */
    public static void loadAlarmDefinitionsList() {
        mAlarmDefinitions = findAllAlarmDefinitions();
        sortAlarmDefinitionList();
    }

    /**
     * Only the cache entry is dropped and the list is unchanged; a later findById() for this id
     * reads the database again.
     */
    public static void remove(AlarmDefinition alarmDefinition) {
        idCache.remove(alarmDefinition.getId());
    }

    /**
     * Saves the mode as a string, which sortAlarmDefinitionList() parses; it does not re-sort by
     * itself.
     */
    public static void setAlarmDefinitionListSortOrder(int newSortOrder) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SunAlarmApp.getContext());
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("ALARM_SORT_ORDER", Integer.toString(newSortOrder));
            editor.apply();
        }
    }

    /**
     * Saves the current list order in the format the user-defined sort branch reads; apply()
     * writes the preference asynchronously.
     */
    public static void storeAlarmDefinitionListOrder() {
        List<AlarmDefinition> alarmDefinitions = getAlarmDefinitions();
        Long alarmDefinitionID;
        StringBuilder order = new StringBuilder();
        for (AlarmDefinition aw : alarmDefinitions) {
            alarmDefinitionID = aw.getId();
            order.append(alarmDefinitionID.toString());
            order.append(' ');
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SunAlarmApp.getContext());
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(ALARM_DEF_LIST_ORDER, order.toString());
            editor.apply();
        }
    }
}
