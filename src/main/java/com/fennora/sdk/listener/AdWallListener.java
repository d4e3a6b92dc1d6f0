/*
 * Callbacks through which the offer wall placements report availability, opening, show failure,
 * rewards, credits and closing to the app; most of them carry the placement id.
 */
package com.fennora.sdk.listener;

import com.fennora.sdk.model.SENError;

/**
 * Callbacks of the offer wall placements.
 */
public interface AdWallListener {
	void onAdWallAvailabilityChanged(String placementId, boolean available, SENError error);

	void onAdWallOpened(String placementId);

	void onAdWallShowFailed(String placementId, SENError error);

	void onAdWallRewarded(String placementId, String rewardName, String rewardAmount);

	/**
	 * Amounts arrive here as ints, not strings.
	 */
	boolean onAdWallAdCredited(int amount, int balance, boolean refresh);

	void onGetAdWallAdCreditsFailed(SENError error);

	void onAdWallClosed(String placementId);
}
