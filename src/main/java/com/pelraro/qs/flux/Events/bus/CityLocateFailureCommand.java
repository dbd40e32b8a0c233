/*
 * Bus command with no payload that marks a failed city location; TAG holds its class name.
 */
package com.pelraro.qs.flux.Events.bus;

public class CityLocateFailureCommand extends QSCommand {

    public static final String TAG = "CityLocateFailureCommand";


    public CityLocateFailureCommand() {
        super();

    }

}
