/*
 * Receives location broadcasts and copies their coordinates and city data into the
 * GPSLocationManager singleton. It also stores the city as the selected one, then notifies
 * listeners through fluxInvoke and the default EventBus. A failure broadcast only calls the
 * two-argument fluxInvoke and leaves the stored values unchanged.
 */
package com.pelraro.qs.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelraro.qs.core.GPSLocationManager;
import com.pelraro.qs.flux.Events.bus.OnSelectCityDoneCommand;
import com.pelraro.qs.flux.Events.bus.QSBusEvent;

import org.greenrobot.eventbus.EventBus;

public class LocationReceiver extends BroadcastReceiver {

    private static final String TAG = "LocationReceiver";

    public LocationReceiver() {
        super();
    }

    private void updateLocation(Context context, Intent intent) {
        // Missing coordinate extras fall back to 0 and missing city extras come back null, so even
        // a partial intent overwrites every field.
        double lat = intent.getDoubleExtra(Constants.INTENT_ACTION_UPDATE_DATA_EXTRA_LATITUDE, 0);
        double lng = intent.getDoubleExtra(Constants.INTENT_ACTION_UPDATE_DATA_EXTRA_LONGITUDE, 0);
        String cityCode = intent.getStringExtra(Constants.INTENT_ACTION_UPDATE_DATA_CITY_CODE);
        String cityName = intent.getStringExtra(Constants.INTENT_ACTION_UPDATE_DATA_CURRENT_CITY_NAME);

        GPSLocationManager.getInstance().latitude = lat;
        GPSLocationManager.getInstance().longitude = lng;
        GPSLocationManager.getInstance().setCityCode(cityCode);
        GPSLocationManager.getInstance().setCurrentCityName(cityName);
        // The located city is the selected city.
        SelectedCityModel.getInstance().setSelectedCityName(context, cityName);

        // Notification runs only after all fields and the saved city name are set, so anything
        // reading them from fluxInvoke or from the posted event sees the new values.
        GPSLocationManager.getInstance().fluxInvoke(context);
        EventBus.getDefault().post(new QSBusEvent(OnSelectCityDoneCommand.class.getSimpleName(), new OnSelectCityDoneCommand()));
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // A null intent, or one with any other action, is ignored.
        if (intent != null) {
            if (Constants.INTENT_ACTION_UPDATE_DATA.equals(intent.getAction())) {
                updateLocation(context, intent);
            }
            else if (Constants.INTENT_ACTION_UPDATE_DATA_FAILED.equals(intent.getAction())) {
                // Can't locate.
                GPSLocationManager.getInstance().fluxInvoke(context, false);
            }
        }

    }

}
