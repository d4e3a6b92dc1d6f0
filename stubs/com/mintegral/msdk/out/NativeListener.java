// Stand-in for the Mintegral ad SDK (com.mintegral.msdk): the native-ad template and listener types.
package com.mintegral.msdk.out;

import java.util.List;

public interface NativeListener {

    class Template {
        final int templateType;
        final int adsNum;

        public Template(int templateType, int adsNum) {
            this.templateType = templateType;
            this.adsNum = adsNum;
        }
    }

    interface NativeAdListener {
        void onAdLoaded(List<Campaign> campaigns, int template);

        void onAdLoadError(String message);

        void onAdClick(Campaign campaign);

        void onAdFramesLoaded(List<Frame> frames);

        void onLoggingImpression(int adSourceType);
    }

    interface NativeTrackingListener {
        void onDismissLoading(Campaign campaign);

        boolean onInterceptDefaultLoadingDialog();

        void onShowLoading(Campaign campaign);

        void onDownloadStart(Campaign campaign);

        void onDownloadFinish(Campaign campaign);

        void onDownloadProgress(int progress);

        void onFinishRedirection(Campaign campaign, String url);

        void onRedirectionFailed(Campaign campaign, String url);

        void onStartRedirection(Campaign campaign, String url);
    }
}
