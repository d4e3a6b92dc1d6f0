// Stand-in for the Mintegral ad SDK (com.mintegral.msdk): the offer wall's listener.
package com.mintegral.msdk.out;

public interface OfferWallListener {
    void onOfferWallLoadSuccess();

    void onOfferWallLoadFail(String error);

    void onOfferWallOpen();

    void onOfferWallShowFail(String error);

    void onOfferWallClose();

    void onOfferWallCreditsEarned(String rewardName, int rewardAmount);

    void onOfferWallAdClick();
}
