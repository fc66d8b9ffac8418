package com.dortazo.stampcamera.utils;

/**
 * Temperature, length and bearing conversions for the overlay.
 */
public class UnitConverter {

    private static final String[] SYMBOLS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    public static int fahrenheitToCelsius(int fahrenheit) {
        return Math.round((fahrenheit - 32) * 5 / 9f);
    }

    public static double meterToFeet(double meter) {
        return meter * 3.28084;
    }

    /** The compass point nearest to a bearing in degrees; 22.5 and above is NE. */
    public static String headingSymbol(int degrees) {
        int normalized = ((degrees % 360) + 360) % 360;
        return SYMBOLS[(int) ((normalized + 22.5) / 45) % 8];
    }
}
