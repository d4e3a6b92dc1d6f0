/*
 * Plugs the interactive video flow into the shared web view container: the page's bridge is named
 * VideoJsInterface, the controller is an IveJsInterface built from the container's inherited
 * offer, session and reward fields, and the play type reported is 1.
 */
package com.fennora.sdk.sen.ive;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.fennora.sdk.sen.WebViewContainerActivity;
import com.fennora.sdk.sen.video.VideoController;

public class IVEContainerLandActivity extends WebViewContainerActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public String getJsInterfaceName() {
		return "VideoJsInterface";
	}

	@Override
	public VideoController createVideoController() {
		// Passes this activity so the controller can reach back into it from page callbacks
		// through a weak reference.
		return new IveJsInterface(this,campaignId,offerId,videoUrl,
				placementId,amount,unit,
				clickUrl,appstoreUrl,impressionUrl,sessionId,oldSessionId ,
				isIveOfferRewardedByLastState,showType,clickOffset);
	}

	@Override
	public int getPlayType() {
		return 1;
	}
}
