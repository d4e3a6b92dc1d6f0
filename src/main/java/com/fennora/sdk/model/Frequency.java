/*
 * A show cap made through the nested builder as an enabled flag, a unit and a count; CapLimiter
 * applies the count only when enabled.
 */
package com.fennora.sdk.model;

/**
 * Show cap of a placement: at most count shows per unit.
 */
public class Frequency {
    private boolean enabled;
    private FrequencyUnit unit;
    private int count;

    public boolean isEnabled() {
        return enabled;
    }

    public FrequencyUnit getUnit() {
        return unit;
    }

    public int getCount() {
        return count;
    }

    public static class FrequencyBuilder {
        private final Frequency frequency = new Frequency();

        public FrequencyBuilder set(boolean enabled, FrequencyUnit unit, int count) {
            frequency.enabled = enabled;
            frequency.unit = unit;
            frequency.count = count;
            return this;
        }

        /**
         * Returns the same instance on each call, so a later set changes an already built
         * Frequency.
         */
        public Frequency build() {
            return frequency;
        }
    }
}
