package com.fennora.sdk.sen;

import android.content.Context;

import com.fennora.sdk.model.Frequency;
import com.fennora.sdk.model.FrequencyUnit;
import com.fennora.sdk.model.Placement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Counts the shows of each campaign or placement in AdHelper's preferences and tells when the cap
 * is reached. A count starts again after its window: an hour for a placement whose config unit is
 * per hour, else a day.
 */
public class CapLimiter {
    public static final String SHOWS_KEY = "CappingManager.CURRENT_NUMBER_OF_SHOWS_OFFER";
    static final String WINDOW_KEY = "CappingManager.WINDOW_START";
    private static final Map<String, Frequency> placements = new ConcurrentHashMap<>();

    public enum CapStatus {
        NOT_CAPPED, CAPPED_PER_DAY, CAPPED_PER_HOUR
    }

    public static void initPlacement(Context context, Placement placement) {
        placements.put(placement.getPlacementId(), placement.getFrequency());
    }

    public static synchronized void recordShow(Context context, String id) {
        String key = PrefKeys.buildKey(SHOWS_KEY, id);
        int shows = windowPassed(context, id) ? 0 : AdHelper.getInt(context, key, 0);
        if (shows == 0) {
            AdHelper.saveLong(context, PrefKeys.buildKey(WINDOW_KEY, id), System.currentTimeMillis());
        }
        AdHelper.saveInt(context, key, shows + 1);
    }

    public static void recordImpression(Context context, String id) {
        recordShow(context, id);
    }

    /**
     * NOT_CAPPED while the shows in the current window stay below maxShows (and below the
     * placement's own count, when the id is a placement with an enabled cap).
     */
    public static synchronized CapStatus getCapStatus(Context context, String id, int maxShows) {
        if (windowPassed(context, id)) {
            AdHelper.saveInt(context, PrefKeys.buildKey(SHOWS_KEY, id), 0);
        }
        int shows = AdHelper.getInt(context, PrefKeys.buildKey(SHOWS_KEY, id), 0);
        Frequency frequency = placements.get(id);
        int limit = frequency != null && frequency.isEnabled() ? Math.min(maxShows, frequency.getCount()) : maxShows;
        if (shows < limit) {
            return CapStatus.NOT_CAPPED;
        }
        return isHourly(id) ? CapStatus.CAPPED_PER_HOUR : CapStatus.CAPPED_PER_DAY;
    }

    private static boolean isHourly(String id) {
        Frequency frequency = placements.get(id);
        return frequency != null && frequency.getUnit() == FrequencyUnit.PER_HOUR;
    }

    private static boolean windowPassed(Context context, String id) {
        long start = AdHelper.getLong(context, PrefKeys.buildKey(WINDOW_KEY, id));
        long window = isHourly(id) ? 3600_000L : 24 * 3600_000L;
        return start > 0 && System.currentTimeMillis() - start >= window;
    }
}
