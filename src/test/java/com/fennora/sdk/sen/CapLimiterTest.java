/*
 * Exercises CapLimiter's show counting and capping. A counting window is moved back by rewriting
 * its start time in the preferences through AdHelper. A campaign gets a daily window, while a
 * placement set up with a per-hour frequency gets an hourly window with its own limit.
 */
package com.fennora.sdk.sen;

import android.content.Context;

import com.fennora.sdk.model.Frequency;
import com.fennora.sdk.model.FrequencyUnit;
import com.fennora.sdk.model.Placement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * Capping: shows counted per campaign (read back by the wall under the same key) within a day, or
 * within an hour for a placement capped per hour.
 */
@RunWith(RobolectricTestRunner.class)
public class CapLimiterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void windowStartedAgo(String id, long ms) {
        // Stores the window start as now minus ms, under the same key CapLimiter reads.
        AdHelper.saveLong(context, PrefKeys.buildKey(CapLimiter.WINDOW_KEY, id), System.currentTimeMillis() - ms);
    }

    @Test
    public void campaignIsCappedForTheDay() {
        CapLimiter.recordShow(context, "c1");
        // Shows and impressions add to the same count, hence 2.
        CapLimiter.recordImpression(context, "c1");
        assertEquals(2, AdHelper.getInt(context, PrefKeys.buildKey(CapLimiter.SHOWS_KEY, "c1"), 0));
        assertEquals(CapLimiter.CapStatus.NOT_CAPPED, CapLimiter.getCapStatus(context, "c1", 3));
        // The campaign is capped once the count reaches the limit: 2 of 2 is capped, 2 of 3 is
        // not.
        assertEquals(CapLimiter.CapStatus.CAPPED_PER_DAY, CapLimiter.getCapStatus(context, "c1", 2));

        windowStartedAgo("c1", 23 * 3600_000L);
        assertEquals(CapLimiter.CapStatus.CAPPED_PER_DAY, CapLimiter.getCapStatus(context, "c1", 2));
        // At 23 h the window still holds; at 24 h it starts over and the count goes back to 0.
        windowStartedAgo("c1", 24 * 3600_000L);
        assertEquals(CapLimiter.CapStatus.NOT_CAPPED, CapLimiter.getCapStatus(context, "c1", 2));
        assertEquals(0, AdHelper.getInt(context, PrefKeys.buildKey(CapLimiter.SHOWS_KEY, "c1"), 0));
    }

    @Test
    public void placementCappedPerHourUsesItsOwnCountAndWindow() {
        CapLimiter.initPlacement(context, new Placement("p_hour", "2", "1", true, true, "1", 0, 3,
                new Frequency.FrequencyBuilder().set(true, FrequencyUnit.PER_HOUR, 2).build()));
        CapLimiter.recordShow(context, "p_hour");
        assertEquals(CapLimiter.CapStatus.NOT_CAPPED, CapLimiter.getCapStatus(context, "p_hour", 20));
        CapLimiter.recordShow(context, "p_hour");
        // The hourly count of 2 caps the placement even though the daily limit passed is 20.
        assertEquals(CapLimiter.CapStatus.CAPPED_PER_HOUR, CapLimiter.getCapStatus(context, "p_hour", 20));

        windowStartedAgo("p_hour", 3600_000L);
        // One hour after the window start, the hourly window starts over.
        assertEquals(CapLimiter.CapStatus.NOT_CAPPED, CapLimiter.getCapStatus(context, "p_hour", 20));
    }
}
