package com.fennora.sdk.offer;

/**
 * The wall style of a placement, as SenSdkCore.getCampaignById returns it.
 */
public class PlacementInfo extends EndCardStyle {
}
