// Stand-in for the Mintegral ad SDK (com.mintegral.msdk): one credit earned on the offer wall.
package com.mintegral.msdk.out;

public class OfferWallRewardInfo {
    private final String rewardName;
    private final int rewardAmount;

    public OfferWallRewardInfo(String rewardName, int rewardAmount) {
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }
}
