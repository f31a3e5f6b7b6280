package com.belrazo.binder.ui.bus;

/**
 * An event from a page view: its source, a type code and the data of the event.
 */
public class BusEvent {
    public final Object source;
    public final Object data;
    private final int type;

    private BusEvent(Object source, int type, Object data) {
        this.source = source;
        this.type = type;
        this.data = data;
    }

    public static BusEvent create(Object source, int type, Object data) {
        return new BusEvent(source, type, data);
    }

    public int getType() {
        return type;
    }
}
