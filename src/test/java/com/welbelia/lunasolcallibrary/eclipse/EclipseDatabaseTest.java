/*
 * Checks the eclipse databases. searchElements returns rows starting at the given Julian Day, with
 * a Julian Date in the first column, and init replaces an installed lunar database whose recorded
 * version is older.
 */
package com.welbelia.lunasolcallibrary.eclipse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EclipseDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * try-with-resources closes the cursor, and the moveToFirst check fails the test on an empty
     * result before column 0 is read.
     */
    private static double firstJulianDate(EclipseDatabase db, double julianDay) {
        try (Cursor c = db.searchElements(julianDay)) {
            assertTrue(c.moveToFirst());
            return c.getDouble(0);
        }
    }

    // 2461265 = 2026-08-12 (noon): the eclipse at 17:47 TD that day is found, from the next day on it is not
    @Test
    public void searchStartsAtTheGivenDay() {
        EclipseDatabase db = new SolarEclipseDatabase(context);
        assertTrue(db.init(false));
        // 0.24 of a day after noon is about 5.8 hours later; the 0.01 tolerance is about 14
        // minutes.
        assertEquals(2461265.24, firstJulianDate(db, 2461265), 0.01);
        assertEquals(2461443.17, firstJulianDate(db, 2461266), 0.01);
    }

    @Test
    public void olderInstalledVersionIsReplaced() throws IOException {
        // Plants a file that is not a SQLite database under the lunar name and records version 1,
        // so init can only succeed by overwriting it. commit() writes synchronously before init
        // reads the preferences.
        context.getDatabasePath("moonElements.db").getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(context.getDatabasePath("moonElements.db"))) {
            out.write("not a database".getBytes());
        }
        context.getSharedPreferences("EclipseDatabase", Context.MODE_PRIVATE).edit().putInt("INST_LUNAR_DB_VERSION", 1).commit();
        EclipseDatabase db = new LunarEclipseDatabase(context);
        assertTrue(db.init(false));
        // Finding a row proves the replacement database is readable.
        assertEquals(2461102.98, firstJulianDate(db, 2461000), 0.01);
    }
}
