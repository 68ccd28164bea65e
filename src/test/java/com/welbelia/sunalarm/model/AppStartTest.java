/*
 * Checks what the application sets up at start under Robolectric and how DataModel keeps its
 * settings in the private SunAlarm shared preferences. The tests cover the app context and file
 * log, an empty database, the data model's context and billing helper, and the app name following
 * the pro flag. They also cover saving and reloading the Berlin place, loading settings stored
 * beside a hand-written place value, and migrateUris copying a music file into the app's files
 * directory. Reloading drops the DataModel singleton by reflection, so a new instance is built and
 * loaded as at the next start.
 */
package com.welbelia.sunalarm.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.orm.SugarRecord;
import com.welbelia.sunalarm.SunAlarmApp;
import com.welbelia.sunalarm.logging.FileLog;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

public class AppStartTest extends ModelTestBase {

    @Test
    public void appStartSetsUpDatabaseLogDataModelAndBilling() {
        SunAlarmApp app = (SunAlarmApp) RuntimeEnvironment.getApplication();
        assertEquals(app, SunAlarmApp.getContext());
        // The log file sits directly in the app's files directory, and one logged line must give
        // it a non-zero length right away.
        assertEquals(app.getFilesDir(), FileLog.getLogFile().getParentFile());
        FileLog.i("AppStartTest", "started");
        assertTrue(FileLog.getLogFile().length() > 0);
        // Each test gets a new database, so no definitions are stored yet.
        assertEquals(0, SugarRecord.count(AlarmDefinition.class));
        assertEquals(app, DataModel.getDataModel().getContext());
        assertNotNull(SunAlarmApp.getIAB());
        assertEquals("Sun Alarm Lite", app.getAppName());
    }

    @Test
    public void proStateIsStoredInTheSunAlarmPreferences() {
        Context context = RuntimeEnvironment.getApplication();
        DataModel dm = DataModel.getDataModel();
        assertFalse(dm.isProVersion());
        dm.setProVersion(true);
        // The flag is kept under PRO_VERSION, and the app name follows it: "Sun Alarm Lite" while
        // false, "Sun Alarm Pro" once true.
        assertTrue(context.getSharedPreferences("SunAlarm", Context.MODE_PRIVATE).getBoolean("PRO_VERSION", false));
        assertEquals("Sun Alarm Pro", ((SunAlarmApp) context).getAppName());
    }

    @Test
    public void placeIsStoredAndLoadedAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Saves the Berlin place set by the base class; 52.52° formats as 52°31'12" (0.52 × 60 =
        // 31.2 minutes, 0.2 × 60 = 12 seconds) and 13.405° as 13°24'18" (0.405 × 60 = 24.3, 0.3 ×
        // 60 = 18).
        DataModel.getDataModel().save();
        DataModel dm = reloaded(context);
        assertEquals(52.52, dm.getPlace().getLatitude(), 1e-9);
        assertEquals("Europe/Berlin", dm.getPlace().getTimezone().getID());
        assertEquals("52°31'12\" N   13°24'18\" E", dm.getPlace().getFormattedLatLon());
    }

    @Test
    public void settingsAreLoadedEvenWhenTheStoredPlaceCannotBeRead() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Writes the preferences by hand, with VERSION 2 and a CURRENT_PLACE value not produced by
        // saving a place; the load must still deliver the LAST_RINGTONE_URI stored beside it.
        context.getSharedPreferences("SunAlarm", Context.MODE_PRIVATE).edit().putInt("VERSION", 2)
                .putString("CURRENT_PLACE", "AAAAAAAA").putString("LAST_RINGTONE_URI", "content://media/internal/audio/media/7")
                .commit();
        DataModel dm = reloaded(context);
        assertEquals("content://media/internal/audio/media/7", dm.getLastRingtoneUri());
    }

    /** A new DataModel, as at the next start, loaded from the stored preferences. */
    private static DataModel reloaded(Context context) throws Exception {
        // Clearing the private static field makes getDataModel build a new instance, which load
        // then fills from the stored preferences alone.
        java.lang.reflect.Field f = DataModel.class.getDeclaredField("theDataModel");
        f.setAccessible(true);
        f.set(null, null);
        DataModel dm = DataModel.getDataModel();
        dm.load(context);
        return dm;
    }

    @Test
    public void migrateUrisCopiesMusicIntoTheAppFiles() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A three-byte file in the cache directory serves as music that lies outside the app's
        // files.
        File song = new File(context.getCacheDir(), "song.mp3");
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(new byte[]{1, 2, 3});
        }
        AlarmDefinition withMusic = saved("Music", AlarmDefinition.AlarmEventType.SUNRISE);
        withMusic.setMusicUriString(Uri.fromFile(song).toString());
        // A definition with an empty music URI is included, and migrateUris must still report
        // true.
        saved("Without", AlarmDefinition.AlarmEventType.SUNSET).setMusicUriString("");

        assertTrue(SunAlarmApp.migrateUris());
        File copy = new File(context.getFilesDir(), "song.mp3");
        // After migration the definition in memory and its stored row both hold the copy's
        // absolute path, the copy keeps all 3 bytes, and the title is the file name.
        assertEquals(copy.getAbsolutePath(), withMusic.getMusicUriString());
        assertEquals(3, copy.length());
        assertEquals(copy.getAbsolutePath(), SugarRecord.findById(AlarmDefinition.class, withMusic.getId()).getMusicUriString());
        assertEquals("song.mp3", withMusic.getMusicTitle());
    }
}
