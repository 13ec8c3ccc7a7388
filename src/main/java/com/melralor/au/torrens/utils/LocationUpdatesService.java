/*
 * Runs as a started, not bound, service that listens to the GPS and network providers while they
 * are enabled. Each location it gets is written as text into the app's private preferences under
 * "latitude" and "longitude", including each provider's last known fix at start. Updates stop when
 * the service is destroyed.
 */
package com.melralor.au.torrens.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.melralor.au.torrens.app.Constants;

/**
 * Follows the device's location while started and keeps the latest fix in the preferences
 * "latitude" and "longitude" (as text), where the attendance check-in reads it.
 */
public class LocationUpdatesService extends Service implements LocationListener {
    private static final String TAG = LocationUpdatesService.class.getSimpleName();
    private LocationManager locationManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // Providers are handled in this order. So when both are on, the network provider's
            // last fix is written after the GPS one and stays stored until a newer update arrives.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    Location last = locationManager.getLastKnownLocation(provider);
                    if (last != null) onLocationChanged(last);
                    // A minimum distance of 0 means updates are limited only by time, at most one
                    // per Constants.UPDATE_INTERVAL milliseconds.
                    locationManager.requestLocationUpdates(provider, Constants.UPDATE_INTERVAL, 0, this);
                }
            }
        } catch (SecurityException e) {
            // Without location permission the provider calls throw. This is only logged, and the
            // service keeps running with no updates.
            Log.d(TAG, "No location permission");
        }
        // If the system kills the process, the service is not restarted until it is started again.
        return START_NOT_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        // apply() writes to disk in the background, but readers of the same preferences see the
        // new values at once.
        getSharedPreferences(getPackageName(), MODE_PRIVATE).edit()
                .putString("latitude", String.valueOf(location.getLatitude()))
                .putString("longitude", String.valueOf(location.getLongitude()))
                .apply();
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

    @Override
    public void onDestroy() {
        // The manager is only set in onStartCommand, so a service destroyed before any start has
        // nothing to remove.
        if (locationManager != null) locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind; the service is used only by starting it.
        return null;
    }
}
