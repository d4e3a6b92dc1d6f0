// Stand-in for the Mintegral ad SDK (com.mintegral.msdk): the SDK's own campaign type, with its template.
package com.mintegral.msdk.base.entity;

import com.mintegral.msdk.out.Campaign;

public class CampaignEx extends Campaign {
    private final int template;

    public CampaignEx(String id, String packageName, String appName, String appDesc, String adCall, int type, int template) {
        this.id = id;
        this.packageName = packageName;
        this.appName = appName;
        this.appDesc = appDesc;
        this.adCall = adCall;
        this.type = type;
        this.template = template;
        this.timestamp = System.currentTimeMillis();
    }

    public int getTemplate() {
        return template;
    }
}
