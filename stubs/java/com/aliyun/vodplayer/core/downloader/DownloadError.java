// Stand-in for the Aliyun VOD SDK's download error codes (only the one the stand-in downloader reports).
package com.aliyun.vodplayer.core.downloader;

public enum DownloadError {
    DOWNLOAD_ERROR_SOURCE_OPEN_FAIL(102, "source open fail");

    private final int code;
    private final String description;

    DownloadError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() { return code; }

    @Override
    public String toString() { return code + ": " + description; }
}
