package com.pelraro.qs.core;

import android.content.Context;

import com.pelraro.qs.flux.FluxActions;
import com.pelraro.qs.flux.FluxGlobal;
import com.pelraro.sdk.flux.ActionCreators;

/**
 * Holds the last location fix that LocationReceiver got and tells the city locate store about
 * each result.
 */
public class GPSLocationManager {

    private static GPSLocationManager instance = null;

    /**
     * Created on first use. The re-check inside the lock keeps two threads from both creating an
     * instance.
     */
    public static GPSLocationManager getInstance() {
        if (instance == null) {
            synchronized (GPSLocationManager.class) {
                if (instance == null) {
                    instance = new GPSLocationManager();
                }
            }
        }
        return instance;
    }

    private GPSLocationManager() {
    }

    /**
     * Both are 0 until the first fix is stored.
     */
    public double latitude;
    public double longitude;
    /**
     * Must be set before fluxInvoke so that a success carries the matching city.
     */
    private String cityCode;
    private String currentCityName;
    private boolean located = false;

    /**
     * True once a fix has arrived and until a locate attempt fails.
     */
    public boolean isEnableLocated() {
        return located;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setCurrentCityName(String currentCityName) {
        this.currentCityName = currentCityName;
    }

    public void fluxInvoke(Context context) {
        // Without a flag, the call reports success.
        fluxInvoke(context, true);
    }

    /**
     * A success carries the cached city of the located city code (null when unknown).
     */
    public void fluxInvoke(Context context, boolean success) {
        // A failure clears located even after earlier fixes. The last coordinates and city stay as
        // they were.
        located = success;
        if (success) {
            ActionCreators.invoke(FluxGlobal.getInstance().cityLocateStore, FluxActions.LOCATE_SUCCESS,
                    APIObjectCache.findCityBeanByCode(cityCode));
        } else {
            ActionCreators.invoke(FluxGlobal.getInstance().cityLocateStore, FluxActions.LOCATE_FAILED);
        }
    }
}
