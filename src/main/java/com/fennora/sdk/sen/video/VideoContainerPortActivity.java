/*
 * Video container screen that exposes a VideoController to its web page as "VideoJsInterface",
 * using the inherited offer and session fields, with play type 2.
 */
package com.fennora.sdk.sen.video;

import com.fennora.sdk.sen.WebViewContainerActivity;

public class VideoContainerPortActivity extends WebViewContainerActivity {

	@Override
	public String getJsInterfaceName() {
		return "VideoJsInterface";
	}

	@Override
	public VideoController createVideoController() {
		return new VideoController(this, campaignId, offerId, videoUrl, placementId,
				clickUrl, appstoreUrl, impressionUrl, sessionId, oldSessionId,
				showType, videoType, clickOffset);
	}

	@Override
	public int getPlayType() {
		return 2;
	}
}
