/*
 * Holds five string values describing a shown ad, passed along with its reports; three extra
 * setters are other names that write into the same fields, so callers using either naming fill one
 * object.
 */
package com.fennora.sdk.model;

/**
 * State of a shown ad sent with its click, close and reward reports.
 * The container activities fill the same slots under two sets of names.
 */
public class AdEventData {
    private String costTime;
    private String eventFlag;
    private String leadVideoState;
    private String leadVideoFlag;
    private String sdkStatus;

    public String getCostTime() {
        return costTime;
    }

    public void setCostTime(String costTime) {
        this.costTime = costTime;
    }

    /** "1" online, "0" cached. */
    public String getEventFlag() {
        return eventFlag;
    }

    public void setEventFlag(String eventFlag) {
        this.eventFlag = eventFlag;
    }

    /**
     * Other name for setEventFlag, so the same "1" online / "0" cached values apply.
     */
    public void setCached(String cached) {
        setEventFlag(cached);
    }

    public String getLeadVideoState() {
        return leadVideoState;
    }

    public void setLeadVideoState(String leadVideoState) {
        this.leadVideoState = leadVideoState;
    }

    /**
     * Writes leadVideoState, not leadVideoFlag.
     */
    public void setExtraFlag(String extraFlag) {
        setLeadVideoState(extraFlag);
    }

    public String getLeadVideoFlag() {
        return leadVideoFlag;
    }

    public void setLeadVideoFlag(String leadVideoFlag) {
        this.leadVideoFlag = leadVideoFlag;
    }

    public String getSdkStatus() {
        return sdkStatus;
    }

    public void setSdkStatus(String sdkStatus) {
        this.sdkStatus = sdkStatus;
    }

    /**
     * Other name for setSdkStatus; getSdkStatus returns whichever of the two was called last.
     */
    public void setExtraState(String extraState) {
        setSdkStatus(extraState);
    }
}
