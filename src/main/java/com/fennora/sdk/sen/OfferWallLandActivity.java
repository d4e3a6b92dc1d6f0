package com.fennora.sdk.sen;

/**
 * The offer wall in landscape (wall types "2" and "4"); the manifest fixes the orientation.
 */
public class OfferWallLandActivity extends OfferWallActivity {
}
