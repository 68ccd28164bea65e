/*
 * Turns decimal degrees into degree, minute and second text with a hemisphere letter, using the
 * first locale of the context's configuration for number formatting.
 */
package com.welbelia.sunalarm.model;

import android.content.Context;

import java.util.Locale;

/**
 * Formats geographic coordinates given in decimal degrees for display.
 */
public class GeoCoordinateFormatter {

    public enum Format {
        DMS
    }

    private final Locale locale;

    public GeoCoordinateFormatter(Context context) {
        // Configuration.getLocales needs API level 24 or higher.
        locale = context.getResources().getConfiguration().getLocales().get(0);
    }

    public String formatLatitude(double latitude, Format format) {
        // Zero counts as north. The sign is carried by the letter, not the digits.
        return formatDMS(latitude, latitude >= 0 ? "N" : "S");
    }

    public String formatLongitude(double longitude, Format format) {
        return formatDMS(longitude, longitude >= 0 ? "E" : "W");
    }

    /**
     * Degrees, minutes and seconds (rounded) followed by the hemisphere, e.g. 52°31'12" N.
     */
    private String formatDMS(double value, String hemisphere) {
        // Rounding to whole seconds before splitting lets a carry reach minutes and degrees:
        // 52.99999 becomes 190800 s, so the result is 53°00'00" rather than 52°59'60".
        long totalSeconds = Math.round(Math.abs(value) * 3600.0);
        long degrees = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        // %d is formatted with the stored locale, so the digits follow that locale.
        return String.format(locale, "%d°%02d'%02d\" %s", degrees, minutes, seconds, hemisphere);
    }
}
