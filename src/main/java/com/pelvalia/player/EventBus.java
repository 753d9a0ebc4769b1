/*
 * Singleton wrapper that forwards every call to greenrobot's default bus, so all player code
 * shares one set of subscribers and one set of sticky events.
 */
package com.pelvalia.player;

/**
 * The player's one event bus, greenrobot's default EventBus. Subscribers declare public
 * onEvent(EventType) methods.
 */
public final class EventBus {

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final EventBus INSTANCE = new EventBus();

    private final de.greenrobot.event.EventBus bus = de.greenrobot.event.EventBus.getDefault();

    private EventBus() {
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    /**
     * A sticky registration delivers the last sticky event of each subscribed type to the new
     * subscriber straight away.
     */
    public void registerSticky(Object subscriber) {
        bus.registerSticky(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public void post(Object event) {
        bus.post(event);
    }

    /**
     * Keeps this event as the latest of its type, replacing the one before, and also posts it
     * normally.
     */
    public void postSticky(Object event) {
        bus.postSticky(event);
    }

    /**
     * Returns null when no event of that type has been posted sticky.
     */
    public Object getStickyEvent(Class eventType) {
        return bus.getStickyEvent(eventType);
    }
}
