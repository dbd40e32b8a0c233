/*
 * Bus envelope that pairs a type string with a QSCommand payload; both are public fields, readable
 * directly or through the getters.
 */
package com.pelraro.qs.flux.Events.bus;

public class QSBusEvent {
    private static final String TAG = "QSBusEvent";

    public String type;

    public String getType() {
        return type;
    }

    public QSCommand command;

    public QSCommand getCommand() {
        return command;
    }

    public QSBusEvent(String type,QSCommand command) {
        this.type = type;
        this.command = command;
    }
}
