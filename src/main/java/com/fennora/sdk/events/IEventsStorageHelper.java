package com.fennora.sdk.events;

import java.util.List;

/**
 * Storage port for the listener events kept per type (DataBaseStorage's events table).
 */
public interface IEventsStorageHelper {
    void saveEvents(List<EventData> events, String type);

    List<EventData> loadEvents(String type);

    void clearEvents(String type);
}
