/*
 * No-offer and not-available errors share ERROR_CODE_NO_ADS_TO_SHOW and differ only in message
 * text; the other two use ERROR_PLACEMENT_DEMONSTRATED.
 */
package com.fennora.sdk.utils;

import com.fennora.sdk.model.SENError;

/**
 * Builds the SENError values handed to the availability and show-failed callbacks.
 */
public class StringUtils {

    public static SENError formatNoOffer(String placement) {
        // A null placement appears as the word null in the message.
        return new SENError(SENError.ERROR_CODE_NO_ADS_TO_SHOW, "No offer for placement " + placement);
    }

    public static SENError formatAdNotAvailable(String adType) {
        return new SENError(SENError.ERROR_CODE_NO_ADS_TO_SHOW, adType + " is not available");
    }

    public static SENError formatPlacementShown(String message) {
        return new SENError(SENError.ERROR_PLACEMENT_DEMONSTRATED, message);
    }

    /**
     * Gives exactly what formatPlacementShown gives for the same message.
     */
    public static SENError toError(String message) {
        return formatPlacementShown(message);
    }
}
