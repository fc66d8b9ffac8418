/*
 * Plain JUnit checks of CoordinateConverter and UnitConverter. One point in the northern and
 * western hemispheres covers all seven formats; a southern and eastern point with small values
 * checks zero padding and the hemisphere letters.
 */
package com.dortazo.stampcamera;

import com.dortazo.stampcamera.utils.CoordinateConverter;
import com.dortazo.stampcamera.utils.UnitConverter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ConverterTest {

    private static final double LAT = 38.959390, LON = -95.265483;

    @Test
    public void coordinateFormatsForNorthWest() {
        assertEquals("38.959390°", CoordinateConverter.decDegs(LAT));
        assertEquals("-95.265483°", CoordinateConverter.decDegs(LON));
        assertEquals("38.959390N", CoordinateConverter.decDegsMicro(LAT, true));
        assertEquals("95.265483W", CoordinateConverter.decDegsMicro(LON, false));
        // Latitude minutes take two degree digits and four decimals, longitude three and five.
        assertEquals("3857.5634N", CoordinateConverter.decMins(LAT, true));
        assertEquals("09515.92898W", CoordinateConverter.decMins(LON, false));
        assertEquals("38°57'33.804\"N", CoordinateConverter.degMinSecs(LAT, true));
        assertEquals("95°15'55.739\"W", CoordinateConverter.degMinSecs(LON, false));
        assertEquals("385733.804N", CoordinateConverter.decMinSecs(LAT, true));
        assertEquals("0951555.739W", CoordinateConverter.decMinSecs(LON, false));
        assertEquals("15S 303704E  4314710N", CoordinateConverter.utmFromLatLon(LAT, LON));
        assertEquals("15S UD 03704 14710", CoordinateConverter.mgrsFromLatLon(LAT, LON));
    }

    @Test
    public void coordinateFormatsForSouthEastPadZeros() {
        double lat = -3.5, lon = 7.05;
        assertEquals("3.500000S", CoordinateConverter.decDegsMicro(lat, true));
        // -3.5 is 3 degrees 30 minutes, padded to 03 and 30.0000 with S for the sign.
        assertEquals("0330.0000S", CoordinateConverter.decMins(lat, true));
        assertEquals("00703.00000E", CoordinateConverter.decMins(lon, false));
        assertEquals("3°30'00.000\"S", CoordinateConverter.degMinSecs(lat, true));
        assertEquals("7°03'00.000\"E", CoordinateConverter.degMinSecs(lon, false));
        assertEquals("033000.000S", CoordinateConverter.decMinSecs(lat, true));
        assertEquals("0070300.000E", CoordinateConverter.decMinSecs(lon, false));
        // The MGRS digits are the last five of the UTM easting and northing: 283374 gives 83374
        // and 9612914 gives 12914.
        assertEquals("32M 283374E  9612914N", CoordinateConverter.utmFromLatLon(lat, lon));
        assertEquals("32M KB 83374 12914", CoordinateConverter.mgrsFromLatLon(lat, lon));
    }

    @Test
    public void unitConversionsAndCompassPoints() {
        // (72 - 32) * 5 / 9 is 22.2, rounded to 22; 0 gives -17.8, rounded to -18.
        assertEquals(22, UnitConverter.fahrenheitToCelsius(72));
        assertEquals(-18, UnitConverter.fahrenheitToCelsius(0));
        assertEquals(3280.84, UnitConverter.meterToFeet(1000), 0.01);
        // 360 wraps back to N.
        String[] points = {"N", "NE", "E", "SE", "S", "SW", "W", "NW", "N"};
        for (int i = 0; i <= 8; i++)
            assertEquals(points[i], UnitConverter.headingSymbol(i * 45));
        // 22 plus 22.5 is 44.5, still sector 0; 23 reaches 45.5, sector 1.
        assertEquals("N", UnitConverter.headingSymbol(22));
        assertEquals("NE", UnitConverter.headingSymbol(23));
        // -45 folds to 315, which is NW.
        assertEquals("NW", UnitConverter.headingSymbol(-45));
    }
}
