/*
 * Holds one cached file's source URL, local path, and create and update times; the extra setters
 * are other names over those fields.
 */
package com.fennora.sdk.model;

/**
 * One row of the LocalIconCache table: a cached cover or icon file. Times are millisecond strings.
 */
public class CacheStatus {
    private String srcUrl;
    private String coverPath;
    private String createTime;
    private String updateTime;

    public String getSrcUrl() {
        return srcUrl;
    }

    public void setSrcUrl(String srcUrl) {
        this.srcUrl = srcUrl;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    /**
     * setCachePath, setPath, setLocalPath and setFilePath all write coverPath, so the last call of
     * any of them wins.
     */
    public void setCachePath(String path) {
        setCoverPath(path);
    }

    public void setPath(String path) {
        setCoverPath(path);
    }

    public void setLocalPath(String path) {
        setCoverPath(path);
    }

    public void setFilePath(String path) {
        setCoverPath(path);
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * The only other name for setCreateTime.
     */
    public void setStampStart(String time) {
        setCreateTime(time);
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setStampUpdate(String time) {
        setUpdateTime(time);
    }

    /**
     * setStampUpdate, setTime and setTimestamp all write updateTime; none of them touches
     * createTime.
     */
    public void setTime(String time) {
        setUpdateTime(time);
    }

    public void setTimestamp(String time) {
        setUpdateTime(time);
    }
}
