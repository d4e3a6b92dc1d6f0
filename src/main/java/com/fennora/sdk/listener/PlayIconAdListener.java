/*
 * Callbacks through which the PlayIcon placements report display, hiding, availability, display
 * failure and clicks; each carries the placement id, and clicks also carry the offer id.
 */
package com.fennora.sdk.listener;

import com.fennora.sdk.model.SENError;

/**
 * Callbacks of the PlayIcon placements.
 */
public interface PlayIconAdListener {
	void onPlayIconAdDisplayed(String placementId);

	void onPlayIconAdHided(String placementId);

	void onPlayIconAdAvailabilityChanged(String placementId, boolean available, SENError error);

	void onPlayIconAdDisplayFailed(String placementId, SENError error);

	void onPlayIconAdClicked(String placementId, String offerId);
}
