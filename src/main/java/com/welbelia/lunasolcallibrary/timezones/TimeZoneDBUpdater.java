package com.welbelia.lunasolcallibrary.timezones;

import android.content.Context;

// Keeps the zone database behind ZoneInfoDB up to date. ZoneInfoDB uses the runtime's
// own zone rules, so there is no file to install: the database is always usable and
// never replaced.
public class TimeZoneDBUpdater {
    public TimeZoneDBUpdater() {
    }

    public boolean checkAndUpdate(Context context, String version) {
        return true;
    }

    // true if checkAndUpdate installed a newer database
    public boolean hasUpdatedTimeZoneDB() {
        return false;
    }
};
