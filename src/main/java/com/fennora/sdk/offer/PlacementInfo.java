package com.fennora.sdk.offer;

/**
 * The wall style of a placement, as SenSdkCore.getWallStyle returns it.
 */
public class PlacementInfo extends EndCardStyle {
}
