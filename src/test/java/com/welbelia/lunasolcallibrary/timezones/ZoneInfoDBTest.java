package com.welbelia.lunasolcallibrary.timezones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

public class ZoneInfoDBTest {
    // Reference: Berlin keeps CEST (UTC+2) in summer and CET (UTC+1) in winter, Sydney AEST (UTC+10) in June
    @Test
    public void zoneRulesBeforeInit() throws Exception {
        // The zones are read without any init call on the database.
        ZoneInfoDB db = ZoneInfoDB.getZoneInfoDB();
        TimeZone berlin = db.getTimeZone("Europe/Berlin");
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.clear();
        cal.set(2026, Calendar.JUNE, 21, 12, 0);
        // Offsets are in milliseconds: 2 × 3600000 = 7200000 for UTC+2.
        assertEquals(2 * 3600000, berlin.getOffset(cal.getTimeInMillis()));
        // June is winter in Sydney, so the offset is the standard UTC+10 with no daylight saving.
        assertEquals(10 * 3600000, db.getTimeZone("Australia/Sydney").getOffset(cal.getTimeInMillis()));
        cal.set(2026, Calendar.DECEMBER, 21, 12, 0);
        assertEquals(3600000, berlin.getOffset(cal.getTimeInMillis()));
        // an unknown id gives no zone, not GMT
        assertNull(db.getTimeZone("Mars/Olympus_Mons"));
    }
}
