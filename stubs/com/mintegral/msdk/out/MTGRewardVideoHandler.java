// Stand-in for the Mintegral ad SDK (com.mintegral.msdk): the rewarded-video handler. It plays no video:
// load() makes the unit ready, show() reports the video shown, watched to the end and closed, and grants
// one of the reward named by the reward id it is given.
package com.mintegral.msdk.out;

import android.content.Context;

public class MTGRewardVideoHandler {
    private final String unitId;
    private RewardVideoListener listener;
    private boolean ready;

    public MTGRewardVideoHandler(Context context, String unitId) {
        this.unitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (unitId == null || unitId.isEmpty()) {
            listener.onVideoLoadFail("unit id is empty");
            return;
        }
        ready = true;
        listener.onLoadSuccess(unitId);
        listener.onVideoLoadSuccess(unitId);
    }

    public boolean isReady() {
        return ready;
    }

    public void show(String rewardId, String userId) {
        if (!ready) {
            listener.onShowFail("video not ready");
            return;
        }
        ready = false;
        listener.onAdShow();
        listener.onVideoComplete(unitId);
        listener.onEndcardShow(unitId);
        listener.onAdClose(true, rewardId, 1f);
    }

    public void clearVideoCache() {
        ready = false;
    }
}
