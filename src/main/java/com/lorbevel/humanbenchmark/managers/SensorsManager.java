/*
 * Keeps a copy of the latest accelerometer and magnetometer vectors as events arrive between
 * registerListeners and unregisterListeners. The pitch is worked out only when asked: the two
 * vectors give a rotation matrix, the matrix gives azimuth, pitch and roll, and the pitch is
 * returned.
 */
package com.lorbevel.humanbenchmark.managers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer and the magnetic field sensor and gives the phone's pitch from
 * their latest readings.
 */
public class SensorsManager implements SensorEventListener {

    private SensorManager sensorManager;
    /**
     * These are zero vectors until the first events arrive, which makes the rotation matrix call
     * fail.
     */
    private float[] gravity = new float[3];
    private float[] geomagnetic = new float[3];

    public SensorsManager(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void registerListeners() {
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                SensorManager.SENSOR_DELAY_UI);
    }

    public void unregisterListeners() {
        sensorManager.unregisterListener(this);
    }

    /**
     * The pitch in radians. It reads 0 until both sensors have given a usable reading.
     */
    public float getPitch() {
        float[] rotation = new float[9];
        float[] orientation = new float[3];
        // getRotationMatrix returns false when the vectors cannot give a matrix, such as with a
        // zero gravity vector. orientation then stays all zeros.
        if (SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            SensorManager.getOrientation(rotation, orientation);
        }
        // Index 1 of getOrientation's output is the pitch, between −π/2 and π/2.
        return orientation[1];
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Copied because the system may reuse an event's values array for later events.
            gravity = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = event.values.clone();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
