package com.dortazo.stampcamera.weather;

/**
 * The current temperature and today's forecast, in °F as the weather service sends them.
 */
public class WeatherInfo {
    public String conditionTemp;
    public String forecastLow;
    public String forecastHigh;
}
