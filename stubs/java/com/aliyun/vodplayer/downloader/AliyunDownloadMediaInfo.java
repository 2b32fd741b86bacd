// Stand-in for the Aliyun VOD SDK's download item: one video in one quality and format, with its state.
package com.aliyun.vodplayer.downloader;

import com.aliyun.vodplayer.media.AliyunVidSts;

public class AliyunDownloadMediaInfo {

    public enum Status { Idle, Prepare, Wait, Start, Stop, Complete, Error }

    String vid;
    String title;
    String quality;
    String format;
    String coverUrl;
    String savePath;
    long size;
    int progress;
    Status status = Status.Prepare;
    AliyunVidSts vidSts;

    public String getVid() { return vid; }

    public String getTitle() { return title; }

    public String getCoverUrl() { return coverUrl; }

    public String getSavePath() { return savePath; }

    public long getSize() { return size; }

    public void setSize(long size) { this.size = size; }

    public int getProgress() { return progress; }

    public void setProgress(int progress) { this.progress = progress; }

    public Status getStatus() { return status; }
}
