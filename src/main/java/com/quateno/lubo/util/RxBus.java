/*
 * Only forwards to EventBus: get returns the same getInstance(), and both nested classes are empty
 * subclasses of EventBus.EventType, so constants read through them are EventBus.EventType's own.
 */
package com.quateno.lubo.util;

/**
 * The EventBus under the name some screens use: the same instance and the same tags, so an event
 * posted through either name reaches the observers registered through the other.
 */
public class RxBus extends EventBus {

    public static EventBus get() {
        return getInstance();
    }

    public static class EventType extends EventBus.EventType {
    }

    public static class Key extends EventBus.EventType {
    }
}
