/*
 * Drives MainActivity with simulated GPS fixes and checks what the screen then shows: the position
 * in each coordinate format, the course, the altitude with its air-density label, the
 * reverse-geocoded address and the weather. Each test starts the activity and changes settings on
 * the AppManager singleton before it sends a fix. The fix goes through the shadow LocationManager,
 * and the main looper is idled before any view is read. The address and the weather arrive later,
 * so those checks poll with waitFor. Two tests call the address task and the weather helper
 * directly, to reach cases the screen cannot show.
 */
package com.dortazo.stampcamera;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.dortazo.stampcamera.utils.AppManager;
import com.dortazo.stampcamera.weather.WeatherCallBack;
import com.dortazo.stampcamera.weather.WeatherInfo;
import com.dortazo.stampcamera.weather.YahooWeatherHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static com.dortazo.stampcamera.utils.CoordinateConverter.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class LocationTest extends AppTestBase {

    private static final double LAT = 38.959390, LON = -95.265483;

    private MainActivity main;
    /**
     * Elapsed-realtime stamp of the last fix built. JUnit makes a new instance for each test, so
     * it starts at zero every time and only grows, which makes every fix newer than the one
     * before.
     */
    private long fixNanos;

    private Location location(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        // fixes 10 s apart, the update interval MainActivity asks for
        location.setElapsedRealtimeNanos(fixNanos += 10_000_000_000L);
        return location;
    }

    /**
     * A null alt leaves the altitude unset, so the fix reports no altitude. idle() runs the queued
     * main-looper work, so the views are updated before the caller reads them.
     */
    private void fix(double lat, double lon, Double alt, float bearing) {
        Location location = location(lat, lon);
        if (alt != null) location.setAltitude(alt);
        location.setBearing(bearing);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return main.findViewById(id).getVisibility();
    }

    @Test
    public void fixShowsTheCoordinatesInEachChosenFormat() {
        main = startMain();
        // Expected rows indexed by cordType 0 to 6. UTM and MGRS put the whole position into the
        // latitude row, so their longitude text is empty.
        String[] labels = {"LATITUDE", "LATITUDE", "LATITUDE", "LATITUDE", "LATITUDE", "UTM", "MGRS, USNG"};
        String[] lats = {decDegs(LAT), decDegsMicro(LAT, true), decMins(LAT, true), degMinSecs(LAT, true),
                decMinSecs(LAT, true), utmFromLatLon(LAT, LON), mgrsFromLatLon(LAT, LON)};
        String[] lngs = {decDegs(LON), decDegsMicro(LON, false), decMins(LON, false), degMinSecs(LON, false),
                decMinSecs(LON, false), "", ""};
        for (int type = 0; type < 7; type++) {
            AppManager.getInstance().cordType = type;
            fix(LAT, LON, null, 0);
            assertEquals(labels[type], text(R.id.lblLat));
            assertEquals(lats[type], text(R.id.txtLat));
            assertEquals(lngs[type], text(R.id.txtLng));
            // The longitude row is shown only for the five latitude/longitude formats, types 0 to
            // 4.
            assertEquals(type < 5 ? View.VISIBLE : View.GONE, visibility(R.id.txtLng));
        }
        // a second fix in another format replaces the first and brings the longitude row back
        AppManager.getInstance().cordType = 0;
        fix(-3.5, 7.05, null, 0);
        assertEquals("LATITUDE", text(R.id.lblLat));
        assertEquals(decDegs(-3.5), text(R.id.txtLat));
        assertEquals(decDegs(7.05), text(R.id.txtLng));
        assertEquals(View.VISIBLE, visibility(R.id.txtLng));
    }

    @Test
    public void fixShowsCourseAltitudeInChosenUnitAndAirDensity() {
        main = startMain();
        // Altitudes on both sides of 3300 and 5500 metres: 3299.9 is IN NORM, 3300 is LOW, 5499.9
        // is LOW and 5500 is VERY LOW. The shown number is truncated, so 3299.9 reads 3299.
        double[] alts = {3299.9, 3300, 5499.9, 5500};
        String[] densities = {"IN NORM", "LOW", "LOW", "VERY LOW"};
        for (int i = 0; i < alts.length; i++) {
            fix(LAT, LON, alts[i], 45);
            assertEquals("ALTITUDE " + (int) alts[i] + " METER", text(R.id.txtAlt));
            assertEquals(densities[i], text(R.id.txtDensity));
        }
        // Only the last bearing of the loop counts here: 45° reads NE, and 200° below reads S.
        assertEquals("COURSE NE 45° GPS", text(R.id.txtCourse));
        AppManager.getInstance().isMetric = false;
        fix(LAT, LON, 1100.0, 200);
        assertEquals("COURSE S 200° GPS", text(R.id.txtCourse));
        // 1100 m is about 3608.9 ft, shown truncated as 3608. The density stays IN NORM, so it
        // does not follow the displayed feet value, which is above 3300.
        assertEquals("ALTITUDE 3608 FEET", text(R.id.txtAlt));
        assertEquals("IN NORM", text(R.id.txtDensity));
        // a fix without altitude keeps the altitude shown
        fix(LAT, LON, null, 0);
        assertEquals("ALTITUDE 3608 FEET", text(R.id.txtAlt));
    }

    /**
     * A null line sets no address line at all, unlike an empty one. The other parts are set even
     * when they are null.
     */
    private static Address address(String line, String admin, String locality, String country, String postCode) {
        Address a = new Address(Locale.US);
        if (line != null) a.setAddressLine(0, line);
        a.setAdminArea(admin);
        a.setLocality(locality);
        a.setCountryName(country);
        a.setPostalCode(postCode);
        return a;
    }

    @Test
    public void fixShowsItsAddressAndAnEmptyAnswerKeepsTheLast() throws Exception {
        main = startMain();
        Geocoder geocoder = ReflectionHelpers.getField(main, "geocoder");
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address("1 Main St, Lawrence", "KS", null, null, null)));
        fix(LAT, LON, null, 0);
        waitFor(() -> text(R.id.txtAddress).equals("1 Main St, Lawrence"));
        assertEquals(View.VISIBLE, visibility(R.id.txtAddress));

        shadowOf(geocoder).setFromLocation(new ArrayList<>());
        fix(LAT, LON, null, 0);
        // An empty answer leaves the text as it was, so the wait is on the activity's loadAddress
        // flag instead of on the text.
        waitFor(() -> ReflectionHelpers.getField(main, "loadAddress"));
        assertEquals("1 Main St, Lawrence", text(R.id.txtAddress));
        assertEquals(View.VISIBLE, visibility(R.id.txtAddress));
    }

    @Test
    public void addressLineIsTheFirstLineOrElseTheJoinedParts() {
        main = startMain();
        Geocoder geocoder = ReflectionHelpers.getField(main, "geocoder");
        // Expected results: a real first line wins, and with no line the parts are joined with ",
        // ". An "Unnamed Road" line is ignored and null or empty parts are skipped, giving "KS,
        // USA". An empty line with only a locality gives "Lawrence".
        Address[] answers = {address("1 Main St", "KS", "Lawrence", "USA", "66044"),
                address(null, "KS", "Lawrence", "USA", "66044"),
                address("Unnamed Road", "KS", null, "USA", ""),
                address("", null, "Lawrence", null, null)};
        String[] lines = {"1 Main St", "KS, Lawrence, USA, 66044", "KS, USA", "Lawrence"};
        for (int i = 0; i < answers.length; i++) {
            shadowOf(geocoder).setFromLocation(Collections.singletonList(answers[i]));
            // doInBackground is called directly on the test thread, so each answer is checked
            // without waiting for a task.
            assertEquals(lines[i], main.new GetAddressTask().doInBackground(LAT, LON));
        }
    }

    @Test
    public void fixBringsTheWeatherInChosenUnitAndAFailureKeepsIt() throws Exception {
        main = startMain();
        fix(38.9717, -95.2353, null, 0);
        // The Celsius figures match the Fahrenheit ones below once rounded. For example, (72 − 32)
        // × 5 / 9 = 22.2 gives 22, and (80 − 32) × 5 / 9 = 26.7 gives 27.
        waitFor(() -> text(R.id.txtTemp).equals("22"));
        assertEquals(View.VISIBLE, visibility(R.id.layTemp));
        assertEquals("C", text(R.id.txtTempType));
        assertEquals("H 27°", text(R.id.txtHigh));
        assertEquals("L 16°", text(R.id.txtLow));

        AppManager.getInstance().isCelsius = false;
        fix(38.9717, -95.2353, null, 0);
        waitFor(() -> text(R.id.txtTemp).equals("72"));
        assertEquals("F", text(R.id.txtTempType));
        assertEquals("H 80°", text(R.id.txtHigh));
        assertEquals("L 61°", text(R.id.txtLow));

        // The weather.url property is switched to a path that cannot answer. It is restored in
        // finally, so later tests read the original value.
        String url = System.getProperty("weather.url");
        try {
            System.setProperty("weather.url", "http://127.0.0.1:8765/missing");
            // The weather block is hidden first, so its becoming visible again shows that the
            // failure path has run. The old Fahrenheit values must still be in it.
            main.findViewById(R.id.layTemp).setVisibility(View.GONE);
            fix(LAT, LON, null, 0);
            waitFor(() -> visibility(R.id.layTemp) == View.VISIBLE);
        } finally {
            System.setProperty("weather.url", url);
        }
        assertEquals("72", text(R.id.txtTemp));
        assertEquals("H 80°", text(R.id.txtHigh));
    }

    @Test
    public void weatherHelperParsesTheAnswerAndReportsFailures() throws Exception {
        // one list in delivery order, as answers of earlier tests may still arrive
        List<Object> events = new ArrayList<>();
        // updateFailed records the marker and then its info. In the list, the info passed with a
        // failure therefore sits right after the marker, and the last delivered info sits right
        // before it.
        WeatherCallBack listener = new WeatherCallBack() {
            public void weatherUpdated(WeatherInfo info) {
                events.add(info);
            }

            public void updateFailed(WeatherInfo info, boolean showProgress) {
                events.add("failed");
                events.add(info);
            }
        };
        // The helper is a singleton shared across tests, hence the removal of the listener in
        // finally.
        YahooWeatherHelper helper = YahooWeatherHelper.getInstance();
        helper.addWeatherListener(listener);
        Location lawrence = location(38.9717, -95.2353);
        String url = System.getProperty("weather.url");
        try {
            helper.updateWeather(lawrence);
            waitFor(() -> !events.isEmpty());
            assertEquals("72", ((WeatherInfo) events.get(0)).conditionTemp);

            System.setProperty("weather.url", "http://127.0.0.1:8765/missing");
            helper.updateWeather(lawrence);
            waitFor(() -> events.contains("failed"));
            int i = events.indexOf("failed");
            // The info passed with the failure is the very object delivered before it, so a
            // failure hands back the last good reading. The first update makes sure there is an
            // entry before the marker.
            assertSame(events.get(i - 1), events.get(i + 1));
        } finally {
            System.setProperty("weather.url", url);
            helper.removeWeatherListener(listener);
        }
        // the stand-in answers 200 only in the right shape, so a wrong shape goes to the parser directly
        try {
            // parse is private and is reached by reflection, which wraps the checked JSONException
            // as the cause of a RuntimeException. The empty forecasts array must make parse throw,
            // and any other exception is rethrown to fail the test.
            ReflectionHelpers.callStaticMethod(YahooWeatherHelper.class, "parse", ClassParameter.from(JSONObject.class,
                    new JSONObject("{\"current_observation\":{\"condition\":{\"temperature\":72}},\"forecasts\":[]}")));
            fail();
        } catch (RuntimeException e) {
            if (!(e.getCause() instanceof JSONException)) throw e;
        }
    }
}
