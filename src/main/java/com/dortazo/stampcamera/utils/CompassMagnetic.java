/*
 * Turns accelerometer and magnetometer readings into a compass heading and shows it on whichever
 * of the arrow and text views have been set. The owner sets the views, calls start() to register
 * for both sensors and stop() to unregister. In between, onSensorChanged keeps the latest reading
 * of each sensor and recomputes the heading on every event once both have arrived. The declination
 * for true north is read from the shared AppManager on each event, so a change of setting or field
 * takes effect on the next reading.
 */
package com.dortazo.stampcamera.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

/**
 * Heading from the accelerometer and the magnetic sensor. It turns the arrow and writes the
 * heading, true north when AppManager.isTrueNorth and a geomagnetic field is known, else magnetic.
 */
public class CompassMagnetic implements SensorEventListener {

    private final SensorManager sensorManager;
    /**
     * Copies of the latest reading of each sensor, kept because every event carries only one
     * sensor's values and the matrix needs both.
     */
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    /**
     * Both start false, so nothing is drawn until each sensor has reported at least once.
     */
    private boolean hasGravity, hasGeomagnetic;
    private ImageView arrowView;
    private TextView azimuthView;
    private boolean showSymbol;

    public CompassMagnetic(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setArrowImageView(ImageView arrowView) {
        this.arrowView = arrowView;
    }

    /** showSymbol adds the compass point before the degrees. */
    public void setAzimuthTextView(TextView azimuthView, boolean showSymbol) {
        this.azimuthView = azimuthView;
        this.showSymbol = showSymbol;
    }

    public void start() {
        // A device without one of the sensors simply shows no heading.
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (accelerometer != null)
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        if (magnetometer != null)
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, gravity, 0, 3);
            hasGravity = true;
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, geomagnetic, 0, 3);
            hasGeomagnetic = true;
        }
        // getRotationMatrix returns false when the readings give no usable matrix, as in free
        // fall; the views then keep their last heading.
        float[] r = new float[9];
        if (!hasGravity || !hasGeomagnetic || !SensorManager.getRotationMatrix(r, null, gravity, geomagnetic))
            return;
        float[] orientation = new float[3];
        // orientation[0] is the azimuth in radians, from -π to π, so the heading in degrees can be
        // negative before it is folded below.
        SensorManager.getOrientation(r, orientation);

        AppManager settings = AppManager.getInstance();
        boolean trueNorth = settings.isTrueNorth && settings.geomagneticField != null;
        float heading = (float) Math.toDegrees(orientation[0]);
        if (trueNorth)
            heading += settings.geomagneticField.getDeclination();
        // Folds any heading into 0 to 359: -30.4 rounds to -30, -30 % 360 is -30, plus 360 gives
        // 330, and % 360 keeps 330; 365 gives 5.
        int degrees = ((Math.round(heading) % 360) + 360) % 360;

        // The arrow turns by the negative heading, against the device, so that it keeps pointing
        // north.
        if (arrowView != null)
            arrowView.setRotation(-degrees);
        if (azimuthView != null)
            azimuthView.setText(String.format(Locale.US, "HEADING %s%d° %s",
                    showSymbol ? UnitConverter.headingSymbol(degrees) + " " : "", degrees, trueNorth ? "TRUE" : "MAGNETIC"));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
