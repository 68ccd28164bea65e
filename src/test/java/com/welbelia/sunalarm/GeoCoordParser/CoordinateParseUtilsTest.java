/*
 * Checks that CoordinateParseUtils.parseLatLng reads decimal and degree-minute-second input,
 * including the default locale's decimal comma, and returns its two error results. Each test
 * writes into the shared coord array, and the default locale saved when the instance is built is
 * put back after every test, so a test that switches to Germany cannot affect the next one.
 */
package com.welbelia.sunalarm.GeoCoordParser;

import static org.junit.Assert.assertEquals;

import com.welbelia.sunalarm.GeoCoordParser.CoordinateParseUtils.ParseResult;

import org.junit.After;
import org.junit.Test;

import java.util.Locale;

public class CoordinateParseUtilsTest {
    /**
     * JUnit 4 builds a new instance for each test method, so this holds the locale that was in
     * force before that test changed it.
     */
    private final Locale locale = Locale.getDefault();
    /**
     * Output array of parseLatLng: index 0 receives the latitude and index 1 the longitude, as
     * assertParsed reads them back.
     */
    private final Double[] coord = new Double[2];

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private void assertParsed(String lat, String lng, double expectedLat, double expectedLng) {
        assertEquals(ParseResult.SUCCESS, CoordinateParseUtils.parseLatLng(lat, lng, coord));
        // The 1e-9 tolerance absorbs rounding from fractional conversions such as 31'12" = 31/60 +
        // 12/3600 = 0.52 degrees.
        assertEquals(expectedLat, coord[0], 1e-9);
        assertEquals(expectedLng, coord[1], 1e-9);
    }

    @Test
    public void decimalDegreesWithPointOrTheLocaleComma() {
        Locale.setDefault(Locale.US);
        assertParsed("52.52", " 13.405 ", 52.52, 13.405);
        assertParsed("-33.5", "-70", -33.5, -70.0);
        Locale.setDefault(Locale.GERMANY);
        // Under the German locale the comma is the decimal separator, so 52,52 reads as 52.52.
        assertParsed("52,52", "13,405", 52.52, 13.405);
    }

    @Test
    public void degreesMinutesSecondsWithHemisphereLetters() {
        assertParsed("52°31'12\"N", "13°24'18\"E", 52.52, 13.405);
        // S and W make the value negative, and lowercase letters are accepted: 34°36' = 34 + 36/60
        // = 34.6 becomes -34.6, and 58°22.5' = 58 + 22.5/60 = 58.375 becomes -58.375.
        assertParsed("34°36'S", "58°22.5' w", -34.6, -58.375);
    }

    @Test
    public void outOfRange() {
        // These values are well-formed numbers, so they are reported as out of range rather than
        // invalid.
        assertEquals(ParseResult.ERROR_COORDINATE_OUT_OF_RANGE, CoordinateParseUtils.parseLatLng("95", "10", coord));
        assertEquals(ParseResult.ERROR_COORDINATE_OUT_OF_RANGE, CoordinateParseUtils.parseLatLng("10", "-180.5", coord));
    }

    @Test
    public void invalid() {
        assertEquals(ParseResult.ERROR_COORDINATE_INVALID, CoordinateParseUtils.parseLatLng("abc", "13", coord));
        assertEquals(ParseResult.ERROR_COORDINATE_INVALID, CoordinateParseUtils.parseLatLng("52", "", coord));
        // a longitude letter for the latitude, 60 minutes, a sign with a hemisphere letter
        assertEquals(ParseResult.ERROR_COORDINATE_INVALID, CoordinateParseUtils.parseLatLng("52°E", "13°E", coord));
        assertEquals(ParseResult.ERROR_COORDINATE_INVALID, CoordinateParseUtils.parseLatLng("52°60'N", "13°E", coord));
        assertEquals(ParseResult.ERROR_COORDINATE_INVALID, CoordinateParseUtils.parseLatLng("-52°N", "13°E", coord));
    }
}
