// Stand-in for the Aliyun player view widget: an empty layout that drives an AliyunVodPlayer and draws nothing.
package com.aliyun.vodplayerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunVidSts;
import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;

public class AliyunVodPlayerView extends RelativeLayout {
    private final AliyunVodPlayer player;

    public AliyunVodPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        player = new AliyunVodPlayer(context);
    }

    public void setVidSts(AliyunVidSts vidSts) {
        player.prepareAsync(vidSts);
    }

    public void setLocalSource(AliyunLocalSource localSource) {
        player.prepareAsync(localSource);
    }

    public void setAutoPlay(boolean autoPlay) {
        player.setAutoPlay(autoPlay);
    }

    public void setOnAutoPlayListener(IAliyunVodPlayer.OnAutoPlayListener listener) {
        player.setOnAutoPlayListener(listener);
    }

    public void seekTo(int position) {
        player.seekTo(position);
    }

    public void pause() {
        player.pause();
    }

    public int getCurrentPosition() {
        return (int) player.getCurrentPosition();
    }

    public void onResume() {
        if (player.getPlayerState() == IAliyunVodPlayer.PlayerState.Paused) player.start();
    }

    public void onStop() {
        player.stop();
    }

    public void onDestroy() {
        player.release();
    }
}
