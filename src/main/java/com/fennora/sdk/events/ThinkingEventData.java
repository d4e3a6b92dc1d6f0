package com.fennora.sdk.events;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One analytics (TGA) record of the tgaEvent table: the event name and the record built by
 * EventTracker. The name is also carried in the record as "#event_name".
 */
public class ThinkingEventData {
    private int id;
    private String event_name;
    private JSONObject data;

    public ThinkingEventData(String eventName, JSONObject data) {
        this.event_name = eventName;
        this.data = data == null ? new JSONObject() : data;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEvent_name() {
        return event_name;
    }

    public JSONObject toJsonObj() {
        try {
            data.put("#event_name", event_name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
