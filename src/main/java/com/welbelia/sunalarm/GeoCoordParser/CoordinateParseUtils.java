package com.welbelia.sunalarm.GeoCoordParser;

import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses latitude and longitude typed by the user: decimal degrees with a point or the
 * decimal separator of the current locale ("52.52", "-13,405"), or degrees, minutes and
 * seconds with a hemisphere letter ("52°31'12\"N", "13°24.3'E").
 */
public class CoordinateParseUtils {

    public enum ParseResult {
        SUCCESS,
        ERROR_COORDINATE_INVALID,
        ERROR_COORDINATE_OUT_OF_RANGE
    }

    private static final String NUMBER = "(\\d+(?:\\.\\d+)?)";

    // sign, degrees, optional minutes and seconds, optional hemisphere letter
    private static final Pattern COORDINATE = Pattern.compile("^(-)?" + NUMBER + "\\s*(?:°\\s*(?:" + NUMBER
            + "\\s*['′]\\s*(?:" + NUMBER + "\\s*(?:\"|″|'')\\s*)?)?)?([NSEW])?$", Pattern.CASE_INSENSITIVE);

    /**
     * Parses a latitude and a longitude.
     *
     * @param lat the latitude text
     * @param lng the longitude text
     * @param coord receives the latitude at index 0 and the longitude at index 1 on success
     * @return the result of the parsing
     */
    public static ParseResult parseLatLng(String lat, String lng, Double[] coord) {
        Double latitude = parseCoordinate(lat, "NS");
        Double longitude = parseCoordinate(lng, "EW");
        if (latitude == null || longitude == null) {
            return ParseResult.ERROR_COORDINATE_INVALID;
        }
        if (Math.abs(latitude) > 90.0 || Math.abs(longitude) > 180.0) {
            return ParseResult.ERROR_COORDINATE_OUT_OF_RANGE;
        }
        coord[0] = latitude;
        coord[1] = longitude;
        return ParseResult.SUCCESS;
    }

    /**
     * Parses one coordinate in decimal degrees or in degrees, minutes and seconds.
     *
     * @param text the coordinate text
     * @param hemispheres the two hemisphere letters allowed, the positive one first
     * @return the coordinate in decimal degrees, or null when the text is no coordinate
     */
    private static Double parseCoordinate(String text, String hemispheres) {
        if (text == null) {
            return null;
        }
        char separator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
        Matcher m = COORDINATE.matcher(text.trim().replace(separator, '.'));
        if (!m.matches()) {
            return null;
        }
        double minutes = (m.group(3) != null) ? Double.parseDouble(m.group(3)) : 0.0;
        double seconds = (m.group(4) != null) ? Double.parseDouble(m.group(4)) : 0.0;
        boolean minus = m.group(1) != null;
        int hemisphere = (m.group(5) != null) ? hemispheres.indexOf(m.group(5).toUpperCase(Locale.ROOT)) : 0;
        if (minutes >= 60.0 || seconds >= 60.0 || hemisphere < 0 || (minus && m.group(5) != null)) {
            return null;
        }
        double value = Double.parseDouble(m.group(2)) + minutes / 60.0 + seconds / 3600.0;
        boolean negative = minus || hemisphere == 1;
        return negative ? -value : value;
    }
}
