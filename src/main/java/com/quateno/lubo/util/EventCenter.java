/*
 * Adds no members; its EventType inherits every tag of EventBus.EventType.
 */
package com.quateno.lubo.util;

/**
 * The EventBus under another name; see RxBus.
 */
public class EventCenter extends EventBus {

    public static class EventType extends EventBus.EventType {
    }
}
