package com.pelraro.qs.flux.stores;

import com.pelraro.qs.flux.Events.CityLocateEvent;
import com.pelraro.qs.flux.FluxActions;
import com.pelraro.sdk.data.CityBean;
import com.pelraro.sdk.flux.Store;

/**
 * Relays the result of locating the device as a CityLocateEvent; a success carries the city, or
 * null when the city is not known.
 */
public class CityLocateStore extends Store {

    @Override
    public void invoke(final String action, final Object[] data) {
        // The base store handles the action first.
        super.invoke(action, data);

        switch (action) {
            case FluxActions.LOCATE_SUCCESS:
                // A missing or empty payload still dispatches a success, with a null city.
                CityBean city = (data != null && data.length > 0) ? (CityBean) data[0] : null;
                dispatchEvent(new CityLocateEvent(FluxActions.LOCATE_SUCCESS, city));
                break;

            case FluxActions.LOCATE_FAILED:
                // Any other action is ignored.
                dispatchEvent(new CityLocateEvent(FluxActions.LOCATE_FAILED));
                break;
        }
    }
}
