package com.fennora.sdk.model;

/**
 * Unit of a placement's show cap; the config's pid_unit holds the value.
 */
public enum FrequencyUnit {
    PER_DAY("d"),
    PER_HOUR("h");

    public final String value;

    FrequencyUnit(String value) {
        this.value = value;
    }
}
