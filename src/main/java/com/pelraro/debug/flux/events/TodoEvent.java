package com.pelraro.debug.flux.events;

import com.pelraro.sdk.flux.ActionEvent;

/**
 * The event type constants are the keys stores match on; changing their strings breaks any
 * listener using them.
 */
public class TodoEvent extends ActionEvent {

    public static final String UPDATE_LABEL = "update_text";
    public static final String UPDATE_COUNT = "update_count";
    public static final String REMOVE_ITEM = "todo_remove_item";
    public static final String ADD_ITEM = "todo_add_item";

    public TodoEvent(String _type) {
        super();
        type = _type;
    }

}
