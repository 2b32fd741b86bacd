// Stand-in for the Aliyun VOD SDK's callback that supplies fresh STS credentials to the downloader.
package com.aliyun.vodplayer.downloader;

import com.aliyun.vodplayer.media.AliyunVidSts;

public interface AliyunRefreshStsCallback {
    AliyunVidSts refreshSts(String vid, String quality, String format, String title, boolean encrypted);
}
