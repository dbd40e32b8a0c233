/*
 * Empty base for bus command payloads; subclasses add their own fields.
 */
package com.pelraro.qs.flux.Events.bus;

public class QSCommand {

    public QSCommand() {
    }
}
