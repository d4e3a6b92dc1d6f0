// Stand-in for the Mintegral ad SDK (com.mintegral.msdk): the offer wall handler, which the Unity bridge
// builds by reflection. It shows no wall: show() reports the wall opened, one offer clicked and its credit
// earned, and the wall closed; credits earned are kept until queryOfferWallRewards hands them over.
package com.mintegral.msdk.out;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MTGOfferWallHandler {
    public static final String REWARD_NAME = "coins";
    public static final int REWARD_AMOUNT = 1;

    private final Map<String, Object> properties;
    private final List<OfferWallRewardInfo> earned = new ArrayList<>();
    private OfferWallListener listener;
    private boolean loaded;

    public MTGOfferWallHandler(Context context, Map<String, Object> properties) {
        this.properties = properties;
    }

    /** The properties it was built with. */
    public Map<String, Object> getProperties() {
        return properties;
    }

    public void setOfferWallListener(OfferWallListener listener) {
        this.listener = listener;
    }

    public void load() {
        Object unitId = properties.get("unit_id");
        if (unitId == null || "".equals(unitId)) {
            listener.onOfferWallLoadFail("unit id is empty");
            return;
        }
        loaded = true;
        listener.onOfferWallLoadSuccess();
    }

    public void show() {
        if (!loaded) {
            listener.onOfferWallShowFail("offer wall not loaded");
            return;
        }
        listener.onOfferWallOpen();
        listener.onOfferWallAdClick();
        earned.add(new OfferWallRewardInfo(REWARD_NAME, REWARD_AMOUNT));
        listener.onOfferWallCreditsEarned(REWARD_NAME, REWARD_AMOUNT);
        listener.onOfferWallClose();
    }

    public void queryOfferWallRewards(MTGOfferWallRewardListener rewardListener) {
        List<OfferWallRewardInfo> list = new ArrayList<>(earned);
        earned.clear();
        rewardListener.responseRewardInfo(list);
    }
}
