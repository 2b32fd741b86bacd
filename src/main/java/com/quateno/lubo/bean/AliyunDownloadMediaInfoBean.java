/*
 * Wraps one AliyunDownloadMediaInfo so that AliyunDownloadAdapter can keep a per-row choose flag
 * next to the download without touching the downloader's own object.
 */
package com.quateno.lubo.bean;

import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo;

/**
 * A download of the caching list together with its selection state in edit mode.
 */
public class AliyunDownloadMediaInfoBean {
    /**
     * Defaults to false, so a new bean starts unselected.
     */
    private boolean choose;
    private AliyunDownloadMediaInfo info;

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }

    public AliyunDownloadMediaInfo getInfo() {
        return info;
    }

    public void setInfo(AliyunDownloadMediaInfo info) {
        this.info = info;
    }
}
