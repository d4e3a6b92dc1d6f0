// Stand-in for the Mintegral ad SDK (com.mintegral.msdk): the native-ad handler. It serves no real ads:
// load() makes, for each template added, that template's number of campaigns of the unit it was given,
// and a click on a registered view is reported as a click and a redirection to the campaign's store page.
package com.mintegral.msdk.out;

import android.content.Context;
import android.view.View;

import com.mintegral.msdk.base.entity.CampaignEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MtgNativeHandler {
    private final Map<String, Object> properties;
    private final List<NativeListener.Template> templates = new ArrayList<>();
    private NativeListener.NativeAdListener adListener;
    private NativeListener.NativeTrackingListener trackingListener;
    private int served;

    public MtgNativeHandler(Map<String, Object> properties, Context context) {
        this.properties = properties;
    }

    public static Map<String, Object> getNativeProperties(String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("unit_id", unitId);
        return properties;
    }

    public static String getTemplateString(List<NativeListener.Template> templates) {
        StringBuilder sb = new StringBuilder("[");
        for (NativeListener.Template t : templates) {
            sb.append(sb.length() > 1 ? "," : "").append("{\"id\":").append(t.templateType)
                    .append(",\"ad_num\":").append(t.adsNum).append("}");
        }
        return sb.append("]").toString();
    }

    public void addTemplate(NativeListener.Template template) {
        templates.add(template);
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        adListener = listener;
    }

    public void setTrackingListener(NativeListener.NativeTrackingListener listener) {
        trackingListener = listener;
    }

    /**
     * This stub's load() builds the campaigns itself and calls every listener method before it
     * returns, while the real SDK requests ads over the network and reports the result later.
     */
    public void load() {
        Object unitId = properties.get("unit_id");
        if (unitId == null || "".equals(unitId)) {
            adListener.onAdLoadError("unit id is empty");
            return;
        }
        int before = served;
        for (NativeListener.Template t : templates) {
            List<Campaign> campaigns = new ArrayList<>();
            for (int i = 0; i < t.adsNum; i++) {
                served++;
                campaigns.add(new CampaignEx(unitId + "_" + served, "ad." + unitId + ".app" + served,
                        "Ad " + served, "Native ad " + served + " of unit " + unitId, "Install", 1, t.templateType));
            }
            if (!campaigns.isEmpty()) {
                adListener.onAdLoaded(campaigns, t.templateType);
            }
        }
        if (served == before) {
            adListener.onAdLoadError("no template with ads");
        }
    }

    public void registerView(View view, final Campaign campaign) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adListener.onAdClick(campaign);
                String url = "market://details?id=" + campaign.getPackageName();
                trackingListener.onStartRedirection(campaign, url);
                trackingListener.onFinishRedirection(campaign, url);
            }
        });
        adListener.onLoggingImpression(1);
    }

    public void unregisterView(View view, Campaign campaign) {
        if (view != null) {
            view.setOnClickListener(null);
        }
    }
}
