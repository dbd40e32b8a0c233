package com.pelraro.sdk.flux;

/**
 * An action's event: its type, the store that dispatched it (source) and the object it is about
 * (target).
 */
public class ActionEvent implements Event {

    /**
     * No setter here; only subclasses or this package set it.
     */
    protected String type;
    protected Object source;
    protected Object target;

    @Override
    public String getType() {
        return type;
    }

    @Override
    public Object getSource() {
        return source;
    }

    @Override
    public void setSource(Object source) {
        this.source = source;
    }

    public Object getTarget() {
        return target;
    }

    public void setTarget(Object target) {
        this.target = target;
    }
}
