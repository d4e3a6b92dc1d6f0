package com.fennora.sdk.sen.videob.module.callback;

/**
 * Marker for a player callback; the wall holds one without callbacks.
 */
public interface PlayerCallback {
}
