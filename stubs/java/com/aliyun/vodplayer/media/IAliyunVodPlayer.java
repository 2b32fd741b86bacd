// Stand-in for the Aliyun VOD SDK's player interface, with the listener and state types in use.
package com.aliyun.vodplayer.media;

public interface IAliyunVodPlayer {

    enum PlayerState { Idle, Prepared, Started, Paused, Stopped, Released, Error }

    interface OnAutoPlayListener {
        void onAutoPlayStarted();
    }

    void prepareAsync(AliyunVidSts vidSts);

    void prepareAsync(AliyunLocalSource localSource);

    void setAutoPlay(boolean autoPlay);

    void setOnAutoPlayListener(OnAutoPlayListener listener);

    void start();

    void pause();

    void stop();

    void release();

    void seekTo(int position);

    long getCurrentPosition();

    PlayerState getPlayerState();
}
