/*
 * Stores event times per EventType, each type holding an ordered list that grows by addEvent in
 * call order, duplicates included. Readers either take the whole live list or just its first
 * entry.
 */
package com.welbelia.lunasolcallibrary;

import com.welbelia.lunasolcallibrary.CelestialObjectRiseSet.EventType;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

public class CelestialEvents {
    /**
     * An EnumMap, so getTypes iterates in enum order RISE, SET, TRANSIT whatever order events were
     * added in.
     */
    private final Map<EventType, ArrayList<Double>> mEvents = new EnumMap<>(EventType.class);

    public void addEvent(EventType eventType, double time) {
        ArrayList<Double> eventTimes = mEvents.get(eventType);
        // The list is created on the first event of a type, so hasEventType is true exactly for
        // types that have had an addEvent.
        if(eventTimes == null) {
            eventTimes = new ArrayList<>();
            mEvents.put(eventType, eventTimes);
        }
        eventTimes.add(time);
    }

    /**
     * A live view of the map's keys, not a copy.
     */
    public Set<EventType> getTypes() {
        return mEvents.keySet();
    }

    // the list itself, not a copy: callers convert the times in place
    public ArrayList<Double> getEventTimes(EventType eventType) {
        return mEvents.get(eventType);
    }

    // first time of that type, 0 when there is none
    public double getEventTime(EventType eventType) {
        ArrayList<Double> eventTimes = mEvents.get(eventType);
        return (eventTimes == null || eventTimes.isEmpty()) ? 0.0 : eventTimes.get(0);
    }

    public boolean hasEventType(EventType eventType) {
        return mEvents.containsKey(eventType);
    }
};
