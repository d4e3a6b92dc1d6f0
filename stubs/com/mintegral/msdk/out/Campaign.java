// Stand-in for the Mintegral ad SDK (com.mintegral.msdk): one ad, with the fields the Unity bridge reads.
package com.mintegral.msdk.out;

public class Campaign {
    protected String id;
    protected String packageName;
    protected String appName;
    protected String appDesc;
    protected long size;
    protected String iconUrl;
    protected String imageUrl;
    protected String adCall;
    protected int type;
    protected long timestamp;

    public String getId() { return id; }
    public String getPackageName() { return packageName; }
    public String getAppName() { return appName; }
    public String getAppDesc() { return appDesc; }
    public long getSize() { return size; }
    public String getIconUrl() { return iconUrl; }
    public String getImageUrl() { return imageUrl; }
    public String getAdCall() { return adCall; }
    public int getType() { return type; }
    public long getTimestamp() { return timestamp; }
}
