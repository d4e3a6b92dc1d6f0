package com.fennora.sdk.sen.videob.listener;

/**
 * Marker for a listener of the player's state; the wall registers one without callbacks.
 */
public interface OnPlayStateListener {
}
