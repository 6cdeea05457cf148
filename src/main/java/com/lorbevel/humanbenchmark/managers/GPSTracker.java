/*
 * Keeps one tracker per process, bound to the application context, holding the latest fix and a
 * running distance. init takes the last known GPS fix as the starting point and asks for every GPS
 * update. Each later fix adds its straight distance from the previous fix, so a round's total is
 * the sum of its legs. Callers reset the total with setDistance, read it with getDistance and end
 * updates with stopUsingGPS. canGetLocation and showSettingsAlert cover the case where GPS is
 * turned off.
 */
package com.lorbevel.humanbenchmark.managers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import com.lorbevel.humanbenchmark.R;

/**
 * Follows the GPS fixes and sums the distance from one fix to the next while updates run.
 */
public class GPSTracker implements LocationListener {

    /**
     * Public so the tests can clear it before each run. With one instance, location and distance
     * are shared by every caller.
     */
    public static GPSTracker instance = null;
    private LocationManager locationManager;
    private Location location;
    private float distance;

    /**
     * Builds one shared tracker on first call; later calls return it.
     */
    public static GPSTracker getInstance(Context context) {
        if (instance == null) {
            // The application context is kept rather than the caller's, so the long-lived instance
            // does not hold an activity.
            instance = new GPSTracker(context.getApplicationContext());
        }
        return instance;
    }

    private GPSTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void init() {
        // This may be null when no GPS fix is known. The first update then only sets the starting
        // point and adds no distance.
        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // A minimum time of 0 and a minimum distance of 0 ask for every fix the provider delivers.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
    }

    public void stopUsingGPS() {
        locationManager.removeUpdates(this);
    }

    public boolean canGetLocation() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public double getLatitude() {
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    /**
     * Metres travelled since the last setDistance.
     */
    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    /**
     * Tells that location is off and offers the system's location settings.
     */
    public void showSettingsAlert(final AlertDialog.Builder alertDialog) {
        alertDialog.setTitle(R.string.gps_settings_title);
        alertDialog.setMessage(R.string.gps_settings_message);
        alertDialog.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Started from the builder's context, so the settings screen opens from the screen
                // that built the dialog.
                alertDialog.getContext().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        if (location != null) {
            // distanceTo gives metres. For example, fixes at latitude 0, 0.0046 and 0.00922 add
            // roughly 0.51 km per leg, about 1.02 km in all.
            distance += location.distanceTo(newLocation);
        }
        location = newLocation;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
