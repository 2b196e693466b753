package com.cocos.game;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.List;

/**
 * All fields are static, so every static method uses the activity of the most recently built
 * instance. An instance must exist before any of them is called.
 */
public class LocationUtils {
    private static String TAG = "LocationUtils";

    /**
     * Shares its value with AccountHelper.RequestCode. It is used only for permission requests.
     */
    public static final int RequestCode = 2000;

    private static Activity mActivity;
    private static Location currentLocation;
    private static LocationManager locationManager;

    public LocationUtils(Activity activity) {
        mActivity = activity;
    }

    /**
     * Only caches the newest fix in currentLocation for a later getLngAndLat call.
     */
    private static LocationListener locationListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            LogUtil.d(TAG, "onStatusChanged provider = " + provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            LogUtil.d(TAG, "onProviderEnabled provider = " + provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            LogUtil.d(TAG, "onProviderDisabled provider = " + provider);
        }

        @Override
        public void onLocationChanged(Location location) {
            LogUtil.d(TAG, "onLocationChanged location = " + location);
            currentLocation = location;
        }
    };

    public static void requestPermission() {
        String[] permissions = new String[] { Manifest.permission.ACCESS_COARSE_LOCATION };
        if(!checkLocationPermission()) {
            ActivityCompat.requestPermissions(mActivity, permissions, RequestCode);
        }
    }

    private static boolean checkLocationPermission() {
        // Either fine or coarse permission counts as granted.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(Utils.appActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    public static boolean checkPermissions() {
        return  checkLocationPermission();
    }

    public static String getLngAndLat() {
        locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);

        // Lists only enabled providers. With neither gps nor network enabled, "" is returned
        // before any permission check.
        List<String> providers = locationManager.getProviders(true);
        LogUtil.d(TAG, "providers = " + providers);
        String locationProvider = LocationManager.GPS_PROVIDER;
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            locationProvider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            locationProvider = LocationManager.NETWORK_PROVIDER;
        } else {
            LogUtil.d(TAG, "getLngAndLat no gps");
            return "";
        }

        // Checked before getLastKnownLocation, which needs location permission.
        if(!checkLocationPermission()) {
            LogUtil.d(TAG, "getLngAndLat no permission");
            return "";
        }
        LogUtil.d(TAG, "getLngAndLat locationProvider = " + locationProvider);

        Location bestLocation = null;
        // Takes the fix with the smallest accuracy radius across all enabled providers, not only
        // locationProvider: 12 m beats 40 m.
        for (String provider : providers) {
            Location l = locationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        LogUtil.d(TAG, "getLngAndLat bestLocation = " + bestLocation);
        if(bestLocation != null) {
            currentLocation = bestLocation;

            // Longitude comes first, e.g. "116.3;39.9".
            String ll = bestLocation.getLongitude() + ";" + bestLocation.getLatitude();
            LogUtil.d(TAG, "getLngAndLat ll = " + ll);
            // Once a position is returned, pending updates are stopped.
            locationManager.removeUpdates(locationListener);
            return ll;
        } else {
            if(currentLocation != null) {
                String ll = currentLocation.getLongitude() + ";" + currentLocation.getLatitude();
                LogUtil.d(TAG, "getLngAndLat currentLocation = " + ll);
                locationManager.removeUpdates(locationListener);
                return ll;
            }
            // With no fix at all, network updates (gps ones when only gps is enabled) are
            // requested every 2000 ms with no minimum distance, on the main looper. This call
            // returns "", and a later call can return the cached fix.
            locationManager.requestLocationUpdates(providers.contains(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : locationProvider, 2000, 0, locationListener, Looper.getMainLooper());

            LogUtil.d(TAG, "getLngAndLat no ll");
            return "";
        }
    }
}
