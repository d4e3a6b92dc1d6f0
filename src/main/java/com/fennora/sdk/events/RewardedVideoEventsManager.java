package com.fennora.sdk.events;

import com.fennora.sdk.config.ApiUrls;
import com.fennora.sdk.ping.AsyncRunner;
import com.fennora.sdk.sen.SenSdkCore;
import com.fennora.sdk.utils.SenLogger;
import com.fennora.websdk.net.HttpRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * Logs the listener events (302 wall availability, 17 rewarded show failed): each is stored in
 * the events table under one type, then the stored ones are posted to the event URL and cleared
 * once the server took them. Rows that fail to send stay for the next log.
 */
public class RewardedVideoEventsManager {
    private static final String TYPE = "rv";
    private static RewardedVideoEventsManager instance;

    public static synchronized RewardedVideoEventsManager getInstance() {
        if (instance == null) {
            instance = new RewardedVideoEventsManager();
        }
        return instance;
    }

    public void log(final EventData event) {
        // Before init there is no context to open the database with.
        if (SenSdkCore.getInstance().currentActivity == null) {
            return;
        }
        final IEventsStorageHelper storage = DataBaseStorage.getInstance(SenSdkCore.getInstance().currentActivity);
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                // Every insert of this type goes through here under the same lock, so the clear
                // after a good send removes only the rows that were sent.
                synchronized (RewardedVideoEventsManager.this) {
                    storage.saveEvents(Collections.singletonList(event), TYPE);
                    List<EventData> events = storage.loadEvents(TYPE);
                    try {
                        JSONArray array = new JSONArray();
                        for (EventData e : events) {
                            JSONObject item = new JSONObject();
                            item.put("eventId", e.getEventId());
                            item.put("timestamp", e.getTimeStamp());
                            item.put("data", new JSONObject(e.getAdditionalData()));
                            array.put(item);
                        }
                        JSONObject body = new JSONObject();
                        body.put("events", array);
                        HttpRequest.request(ApiUrls.eventUrl(), "POST", body);
                        storage.clearEvents(TYPE);
                    } catch (Exception e) {
                        SenLogger.e("RewardedVideoEventsManager", "event upload failed: " + e);
                    }
                }
            }
        });
    }
}
