/*
 * A plain holder for the result of an update check, with no logic of its own. A new instance
 * reports isStatus false and null for updateLog and downloadPath until the setters run.
 */
package com.quateno.lubo.bean;

/**
 * status is true when a newer version exists; updateLog describes it and downloadPath is the apk.
 */
public class UpdateInfo {
    private boolean status;
    private String updateLog;
    private String downloadPath;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public void setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }
}
