/*
 * Bus command that carries the chosen CityBean once city selection is done.
 */
package com.pelraro.qs.flux.Events.bus;

import com.pelraro.sdk.data.CityBean;

public class OnSelectCityDoneCommand extends QSCommand {

    public static final String TAG = "OnSelectCityDoneCommand";

    private CityBean cityBean;

    public CityBean getCityBean() {
        return cityBean;
    }

    /**
     * The no-argument form leaves cityBean null, so readers must check getCityBean.
     */
    public OnSelectCityDoneCommand() {
        super();
    }

    public OnSelectCityDoneCommand(CityBean cityBean) {
        super();
        this.cityBean = cityBean;
    }
}
