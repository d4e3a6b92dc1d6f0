package com.fennora.sdk.sen;

import com.fennora.sdk.model.CachedOffer;

/**
 * 通知接口
 */
public interface ResultCallback {

    void onResult(String action, CachedOffer data);

    /**
     * Like onResult, with a flag telling whether it concerns the offer wall.
     */
    void onResultWithFlag(String action, CachedOffer data, boolean isWall);
}
