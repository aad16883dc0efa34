/*
 * Thin static wrappers around the default EventBus instance: register and unregister check
 * isRegistered first, and the post methods hand events to every current subscriber, the
 * int-and-Bundle form wrapping them in an EventMessage.
 */
package com.elsavan.battery.event;

import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtils {

    private EventBusUtils() {

    }

    /**
     * 注册
     *
     * @param subscriber
     */
    public static void register(Object subscriber) {
        // The isRegistered check makes a second call for the same subscriber do nothing.
        final EventBus eventBus = EventBus.getDefault();
        if (!eventBus.isRegistered(subscriber))
            eventBus.register(subscriber);
    }

    /**
     * 解注册
     *
     * @param subscriber
     */
    public static void unregister(Object subscriber) {
        final EventBus eventBus = EventBus.getDefault();
        if (eventBus.isRegistered(subscriber))
            eventBus.unregister(subscriber);
    }

    /**
     * 发送普通事件
     *
     * @param eventMessage
     */
    public static void post(Object eventMessage) {
        EventBus.getDefault().post(eventMessage);
    }

    public static void post(int code, Bundle bundle) {
        EventBus.getDefault().post(new EventMessage(code, bundle));
    }


    /**
     * 发送粘性事件
     *
     * @param eventMessage
     */
    public static void postSticky(Object eventMessage) {
        EventBus.getDefault().postSticky(eventMessage);
    }

}
