/*
 * Holds one analytics row's name, id and extra JSON. _id stays 0 until set_id is called.
 */
package com.fennora.sdk.events;

import org.json.JSONObject;

/**
 * One "event analyze" record of the eventAnylize table: name, id and the caller's JSON.
 */
public class EventAnalyzeData {
    private int _id;
    private String event_name;
    private int event_id;
    private JSONObject extra;

    public EventAnalyzeData(String eventName, int eventId, JSONObject extra) {
        this.event_name = eventName;
        this.event_id = eventId;
        // A null extra becomes an empty object, so toJsonObj never returns null. It returns this
        // same object, not a copy.
        this.extra = extra == null ? new JSONObject() : extra;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getEvent_name() {
        return event_name;
    }

    public int getEvent_id() {
        return event_id;
    }

    public JSONObject toJsonObj() {
        return extra;
    }
}
