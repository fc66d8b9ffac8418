package com.dortazo.stampcamera.weather;

public interface WeatherCallBack {
    void weatherUpdated(WeatherInfo info);

    /** info is the last weather that arrived, or null. */
    void updateFailed(WeatherInfo info, boolean showProgress);
}
