// Stand-in for the Aliyun VOD SDK's player: keeps its state and source, counts the position from elapsed time, draws nothing.
package com.aliyun.vodplayer.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;

public class AliyunVodPlayer implements IAliyunVodPlayer {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PlayerState state = PlayerState.Idle;
    private Object source;
    private boolean autoPlay;
    private OnAutoPlayListener autoPlayListener;
    private long position;
    private long startedAt;

    public AliyunVodPlayer(Context context) {
    }

    @Override
    public void prepareAsync(AliyunVidSts vidSts) {
        prepare(vidSts, vidSts.getVid() != null);
    }

    @Override
    public void prepareAsync(AliyunLocalSource localSource) {
        prepare(localSource, localSource.getSource() != null && new File(localSource.getSource()).exists());
    }

    private void prepare(final Object newSource, final boolean playable) {
        source = newSource;
        state = PlayerState.Idle;
        position = 0;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (source != newSource || state != PlayerState.Idle) return;
                // Only the auto-play listener is told; the Aliyun player also reports prepared and
                // error to its own listeners.
                state = playable ? PlayerState.Prepared : PlayerState.Error;
                if (playable && autoPlay) {
                    start();
                    if (autoPlayListener != null) autoPlayListener.onAutoPlayStarted();
                }
            }
        });
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    @Override
    public void setOnAutoPlayListener(OnAutoPlayListener listener) {
        autoPlayListener = listener;
    }

    @Override
    public void start() {
        if (state != PlayerState.Prepared && state != PlayerState.Paused) return;
        startedAt = SystemClock.elapsedRealtime();
        state = PlayerState.Started;
    }

    @Override
    public void pause() {
        if (state != PlayerState.Started) return;
        position = getCurrentPosition();
        state = PlayerState.Paused;
    }

    @Override
    public void stop() {
        if (state == PlayerState.Released) return;
        state = PlayerState.Stopped;
        position = 0;
    }

    @Override
    public void release() {
        state = PlayerState.Released;
        source = null;
        position = 0;
    }

    @Override
    public void seekTo(int position) {
        this.position = position;
        startedAt = SystemClock.elapsedRealtime();
    }

    @Override
    public long getCurrentPosition() {
        // Grows with elapsed time without limit, since there is no media duration; the Aliyun
        // player reports the decoder's position and stops at the end.
        if (state == PlayerState.Started) return position + SystemClock.elapsedRealtime() - startedAt;
        return position;
    }

    @Override
    public PlayerState getPlayerState() {
        return state;
    }
}
