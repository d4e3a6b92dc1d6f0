// Stand-in for the Mintegral ad SDK (com.mintegral.msdk): the answer to an offer wall reward query.
package com.mintegral.msdk.out;

import java.util.List;

public interface MTGOfferWallRewardListener {
    void responseRewardInfo(List<OfferWallRewardInfo> rewardInfoList);
}
