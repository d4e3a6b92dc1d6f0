package com.fennora.sdk.sen.videob.event;

import android.os.Bundle;

/**
 * Receives the player's events: {@code VideoPlayer.EVENT_RENDER_START} (-99015) and
 * {@code VideoPlayer.EVENT_PLAY_COMPLETE} (-99016).
 */
public interface OnPlayerEventListener {
    void onPlayerEvent(int eventType, Bundle param);
}
