/*
 * Carries a located city as a typed action event; the caller supplies the type string, and the
 * CityBean is optional.
 */
package com.pelraro.qs.flux.Events;

import com.pelraro.qs.flux.FluxActions;
import com.pelraro.sdk.data.CityBean;

public class CityLocateEvent extends FluxActions {

    @Override
    public String getType() {
        return type;
    }

    private CityBean cityBean;

    public CityBean getCityBean() {
        return cityBean;
    }


    /**
     * No bean is set here, so getCityBean returns null.
     */
    public CityLocateEvent(String type) {
        super(type);
    }

    public CityLocateEvent(String type, CityBean bean) {
        super(type);
        this.cityBean = bean;
    }
}
