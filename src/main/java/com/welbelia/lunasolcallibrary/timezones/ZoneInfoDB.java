package com.welbelia.lunasolcallibrary.timezones;

import android.content.Context;

import java.io.IOException;
import java.util.TimeZone;

// Zone rules by IANA id. The rules are the runtime's own (java.util.TimeZone), so the
// database is usable before init() too.
public class ZoneInfoDB {
    private static final ZoneInfoDB sZoneInfoDB = new ZoneInfoDB();

    private ZoneInfoDB() {
    }

    public static ZoneInfoDB getZoneInfoDB() {
        return sZoneInfoDB;
    }

    public boolean init(Context context) {
        return true;
    }

    // the zone with that id, or null when the id is unknown
    public TimeZone getTimeZone(String id) throws IOException {
        if (id == null) return null;
        TimeZone timeZone = TimeZone.getTimeZone(id);
        if (timeZone.getID().equals("GMT") && !id.equals("GMT")) return null;
        return timeZone;
    }
};
