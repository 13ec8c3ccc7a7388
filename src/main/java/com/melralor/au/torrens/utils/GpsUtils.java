package com.melralor.au.torrens.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.melralor.au.torrens.app.Constants;

/**
 * Makes sure location is on before a location-based step: the listener is called at once when it
 * is, else the user is asked to switch it on (the answer comes back with request code
 * Constants.GPS_REQUEST).
 */
public class GpsUtils {
    private final Context context;

    public interface OnGpsListener {
        void gpsStatus(boolean isGPSEnable);
    }

    public GpsUtils(Context context) {
        this.context = context;
    }

    public void turnGPSOn(OnGpsListener listener) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            listener.gpsStatus(true);
        } else if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), Constants.GPS_REQUEST);
        }
    }
}
