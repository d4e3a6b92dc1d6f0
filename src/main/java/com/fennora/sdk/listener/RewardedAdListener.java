/*
 * Callbacks that follow a rewarded placement's show from opening through start, end and close,
 * plus availability, failure, clicks and the reward, each keyed by placement id.
 */
package com.fennora.sdk.listener;

import com.fennora.sdk.model.SENError;

/**
 * Callbacks of the rewarded placements.
 */
public interface RewardedAdListener {
	void onRewardedAdOpened(String placementId);

	void onRewardedAdStarted(String placementId);

	void onRewardedAdEnded(String placementId);

	void onRewardedAdClosed(String placementId);

	void onRewardedAdAvailabilityChanged(String placementId, boolean available, SENError error);

	/**
	 * The reward amount comes as a string, together with a transaction id.
	 */
	void onRewardedAdRewarded(String placementId, String rewardName, String rewardAmount, String transactionId);

	void onRewardedAdShowFailed(String placementId, SENError error);

	void onRewardedAdClicked(String placementId, String offerId);
}
