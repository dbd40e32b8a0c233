package com.pelraro.qs.location;

import android.app.Service;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.util.Log;

import com.pelraro.qs.core.APIObjectCache;
import com.pelraro.sdk.data.CityBean;

import java.util.List;
import java.util.Locale;

/**
 * Locates the device once per start with the system's last known location and broadcasts it to
 * LocationReceiver (INTENT_ACTION_UPDATE_DATA), or INTENT_ACTION_UPDATE_DATA_FAILED when there is
 * no fix or no permission.
 */
public class LocationService extends Service {

    private static final String TAG = "LocationService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs off the main thread, since the geocoder may ask the network for the city name.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendBroadcast(locate());
            }
        }).start();
        // The service is not restarted after being killed, so a caller that wants a new fix must
        // start it again.
        return START_NOT_STICKY;
    }

    private Intent locate() {
        Intent result;
        Location location = getLastKnownLocation();
        if (location != null) {
            result = new Intent(Constants.INTENT_ACTION_UPDATE_DATA);
            result.putExtra(Constants.INTENT_ACTION_UPDATE_DATA_EXTRA_LATITUDE, location.getLatitude());
            result.putExtra(Constants.INTENT_ACTION_UPDATE_DATA_EXTRA_LONGITUDE, location.getLongitude());
            String cityName = getCityName(location);
            result.putExtra(Constants.INTENT_ACTION_UPDATE_DATA_CURRENT_CITY_NAME, cityName);
            result.putExtra(Constants.INTENT_ACTION_UPDATE_DATA_CITY_CODE, getCityCode(cityName));
        } else {
            result = new Intent(Constants.INTENT_ACTION_UPDATE_DATA_FAILED);
        }
        // Setting the package keeps the broadcast inside this app.
        return result.setPackage(getPackageName());
    }

    /**
     * The newest fix among the enabled providers; null without a fix or without permission.
     */
    private Location getLastKnownLocation() {
        Location best = null;
        try {
            LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // getProviders(true) lists only enabled providers, so none enabled means no fix.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                // The most recent fix wins, going by its time.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            Log.d(TAG, "no location permission");
        }
        return best;
    }

    /**
     * The code of the app's city list entry that the city name starts with, e.g. 020 for 广州市.
     */
    private String getCityCode(String cityName) {
        if (cityName != null) {
            for (CityBean city : APIObjectCache.getInstance().mCityListCache) {
                // The first match in cache order wins; a null name or no match gives a null code.
                if (city.city != null && cityName.startsWith(city.city)) {
                    return city.amap_code;
                }
            }
        }
        return null;
    }

    private String getCityName(Location location) {
        try {
            // Only one address is requested, and its locality can still be null.
            List<Address> addresses = new Geocoder(this, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && addresses.size() > 0) {
                return addresses.get(0).getLocality();
            }
        } catch (Exception e) {
            Log.d(TAG, "no city for location: " + e);
        }
        return null;
    }
}
