/*
 * Records one event with no setters; the data JSON is serialized anew each time getAdditionalData
 * is called.
 */
package com.fennora.sdk.events;

import org.json.JSONObject;

/**
 * One listener event: its id, the time it happened and its JSON data.
 */
public class EventData {
    private int eventId;
    private long timeStamp;
    private JSONObject data;

    public EventData(int eventId, JSONObject data) {
        // Stamps the current wall-clock time in milliseconds.
        this(eventId, System.currentTimeMillis(), data);
    }

    public EventData(int eventId, long timeStamp, JSONObject data) {
        this.eventId = eventId;
        this.timeStamp = timeStamp;
        // A null data becomes an empty object, so getAdditionalData gives "{}" rather than
        // failing.
        this.data = data == null ? new JSONObject() : data;
    }

    public int getEventId() {
        return eventId;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getAdditionalData() {
        return data.toString();
    }
}
