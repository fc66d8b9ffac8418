/*
 * Fetches the current and forecast temperatures in Fahrenheit for a location through Volley and
 * fans the result out to the registered WeatherCallBack listeners. updateWeather builds the query,
 * parse reads the JSON, and on success lastInfo is replaced before the listeners hear of it. Any
 * network or parse error goes through failed(), which hands listeners the previous lastInfo.
 * VolleyRequestHelper.initVolley must have run before updateWeather.
 */
package com.dortazo.stampcamera.weather;

import android.location.Location;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Asks the weather service for the current temperature and today's forecast at a position and
 * hands the answer to every listener.
 */
public class YahooWeatherHelper {

    /** The service's address, unless the system property weather.url names another. */
    private static final String WEATHER_URL = "https://weather-ydn-yql.media.yahoo.com/forecastrss";

    private static YahooWeatherHelper instance;

    /**
     * The same listener is never added twice.
     */
    private final List<WeatherCallBack> listeners = new ArrayList<>();
    private WeatherInfo lastInfo;

    public static YahooWeatherHelper getInstance() {
        if (instance == null)
            instance = new YahooWeatherHelper();
        return instance;
    }

    public void addWeatherListener(WeatherCallBack listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeWeatherListener(WeatherCallBack listener) {
        listeners.remove(listener);
    }

    public void updateWeather(Location location) {
        // u=f asks for Fahrenheit; Locale.US keeps a dot as decimal separator so the coordinates
        // stay readable in the query, and %f gives six decimals.
        String url = String.format(Locale.US, "%s?lat=%f&lon=%f&format=json&u=f",
                System.getProperty("weather.url", WEATHER_URL), location.getLatitude(), location.getLongitude());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            try {
                lastInfo = parse(response);
            } catch (JSONException e) {
                e.printStackTrace();
                failed();
                return;
            }
            // Iterates over a copy, so a listener may remove itself during the callback without a
            // ConcurrentModificationException.
            for (WeatherCallBack listener : new ArrayList<>(listeners))
                listener.weatherUpdated(lastInfo);
        }, error -> failed());
        VolleyRequestHelper.getRequestQueue().add(request);
    }

    /**
     * Reads {"current_observation":{"condition":{"temperature":72}},"forecasts":[{"low":60,"high":80}]},
     * today's forecast first.
     */
    static WeatherInfo parse(JSONObject response) throws JSONException {
        WeatherInfo info = new WeatherInfo();
        info.conditionTemp = response.getJSONObject("current_observation").getJSONObject("condition").getString("temperature");
        // Index 0 is today; an empty forecasts array throws JSONException, which ends in failed().
        JSONObject today = response.getJSONArray("forecasts").getJSONObject(0);
        info.forecastLow = today.getString("low");
        info.forecastHigh = today.getString("high");
        return info;
    }

    private void failed() {
        // showProgress is always false from here, and the copy guards iteration the same way as on
        // success.
        for (WeatherCallBack listener : new ArrayList<>(listeners))
            listener.updateFailed(lastInfo, false);
    }
}
