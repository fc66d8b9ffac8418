/*
 * Formats a latitude or longitude, given as signed decimal degrees, as text. The degree-based
 * formats work on the absolute value and append a letter from hemisphere(). The two seconds
 * formats share dms(), which rounds once to thousandths of a second, so the seconds never show 60.
 * UTM and MGRS are computed by the NGA grid library from the latitude and longitude pair.
 */
package com.dortazo.stampcamera.utils;

import java.util.Locale;

import mil.nga.mgrs.MGRS;
import mil.nga.mgrs.gzd.GridZones;
import mil.nga.mgrs.utm.UTM;

/**
 * The seven coordinate display formats of DisplayingCoordActivity, e.g. for 38.959390, -95.265483.
 */
public class CoordinateConverter {

    /** "38.959390°" */
    public static String decDegs(double value) {
        return String.format(Locale.US, "%.6f°", value);
    }

    /** "38.959390N" or "95.265483W" */
    public static String decDegsMicro(double value, boolean isLatitude) {
        return String.format(Locale.US, "%.6f%s", Math.abs(value), hemisphere(value, isLatitude));
    }

    /** "3857.5634N" or "09515.92898W" */
    public static String decMins(double value, boolean isLatitude) {
        // Rounded to the shown digits first, so that 59.99999 minutes carry into the degrees.
        int scale = isLatitude ? 10000 : 100000;
        // Example for 38.959390: times 60 times 10000 is 23375634 units; dividing by 600000 gives
        // 38 degrees and the remainder 575634 gives 57.5634 minutes.
        long units = Math.round(Math.abs(value) * 60 * scale);
        return String.format(Locale.US, isLatitude ? "%02d%07.4f%s" : "%03d%08.5f%s",
                units / (60L * scale), (units % (60L * scale)) / (double) scale, hemisphere(value, isLatitude));
    }

    /** "38°57'33.804\"N" */
    public static String degMinSecs(double value, boolean isLatitude) {
        long[] dms = dms(value);
        return String.format(Locale.US, "%d°%02d'%06.3f\"%s", dms[0], dms[1], dms[2] / 1000.0, hemisphere(value, isLatitude));
    }

    /** "385733.804N" or "0951555.739W" */
    public static String decMinSecs(double value, boolean isLatitude) {
        long[] dms = dms(value);
        return String.format(Locale.US, isLatitude ? "%02d%02d%06.3f%s" : "%03d%02d%06.3f%s",
                dms[0], dms[1], dms[2] / 1000.0, hemisphere(value, isLatitude));
    }

    /** "15S 303704E  4314710N" */
    public static String utmFromLatLon(double lat, double lon) {
        UTM utm = UTM.from(mil.nga.grid.features.Point.point(lon, lat));
        // The band letter comes from the latitude through GridZones, and easting and northing are
        // cut, not rounded, to whole metres.
        return String.format(Locale.US, "%d%c %dE  %dN", utm.getZone(), GridZones.getBandLetter(lat),
                (long) utm.getEasting(), (long) utm.getNorthing());
    }

    /** "15S UD 03704 14710" */
    public static String mgrsFromLatLon(double lat, double lon) {
        MGRS mgrs = MGRS.from(lon, lat);
        return String.format(Locale.US, "%d%c %c%c %05d %05d", mgrs.getZone(), mgrs.getBand(),
                mgrs.getColumn(), mgrs.getRow(), mgrs.getEasting(), mgrs.getNorthing());
    }

    private static String hemisphere(double value, boolean isLatitude) {
        // Zero counts as north or east.
        if (isLatitude)
            return value < 0 ? "S" : "N";
        return value < 0 ? "W" : "E";
    }

    /** Degrees, minutes and thousandths of seconds of the absolute value, rounded to the shown digits. */
    private static long[] dms(double value) {
        // Example: 38.959390 gives 140253804 thousandths of a second, which splits into 38
        // degrees, 57 minutes and 33804 thousandths.
        long millis = Math.round(Math.abs(value) * 3600000);
        return new long[]{millis / 3600000, millis / 60000 % 60, millis % 60000};
    }
}
