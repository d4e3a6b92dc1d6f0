package com.fennora.sdk.sen;

import com.fennora.sdk.model.CachedOffer;

/**
 * 通知接口
 */
public interface ResultCallback {

    void onResult(String campaignId, CachedOffer data);

    /**
     * Like onResult, with a flag telling whether the download succeeded.
     */
    void onResultWithFlag(String campaignId, CachedOffer data, boolean isSuccess);
}
