/*
 * An immutable pair of an event code and an optional payload. The one-argument constructor leaves
 * the data null, and receivers cast getData to the type their code implies.
 */
package com.elsavan.battery.event;

/**
 * An event posted on EventBus: a code from EventCode and its data (a voltage String for DATA, a
 * Bundle when posted through EventBusUtils.post(int, Bundle)).
 */
public class EventMessage {

    private final int code;
    private final Object data;

    public EventMessage(int code) {
        this(code, null);
    }

    public EventMessage(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}
