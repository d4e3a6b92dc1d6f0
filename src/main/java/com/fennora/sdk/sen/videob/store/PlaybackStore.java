package com.fennora.sdk.sen.videob.store;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Remembers where each video source was left, so that playing it again continues from there. It
 * keeps at most the configured number of sources, dropping the least recently used.
 */
public class PlaybackStore {

    private static Map<String, Integer> positions;

    public static void init(Options options) {
        final int capacity = options.capacity;
        positions = new LinkedHashMap<String, Integer>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Integer> eldest) {
                return size() > capacity;
            }
        };
    }

    public static void save(String url, int positionMs) {
        if (positions != null && url != null) {
            positions.put(url, positionMs);
        }
    }

    /** The saved position of the source, or 0. */
    public static int get(String url) {
        Integer position = positions == null || url == null ? null : positions.get(url);
        return position == null ? 0 : position;
    }

    public static void release() {
        if (positions != null) {
            positions.clear();
        }
    }

    public static class Options {
        private final int capacity;

        private Options(int capacity) {
            this.capacity = capacity;
        }

        public static class Builder {
            private int capacity = 100;

            public Builder setCapacity(int capacity) {
                this.capacity = capacity;
                return this;
            }

            public Options build() {
                return new Options(capacity);
            }
        }
    }
}
