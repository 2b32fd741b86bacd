// Stand-in for the Talkfun live SDK's entry point (com.talkfun.sdk.HtSdk): joins a room with a token, keeps its play state and echoes sent chat to the chat listener.
package com.talkfun.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.talkfun.sdk.event.HtDispatchChatMessageListener;
import com.talkfun.sdk.event.LiveInListener;
import com.talkfun.sdk.module.ChatEntity;

public class HtSdk {
    private static HtSdk instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String token;
    private String nickname;
    private boolean playing;
    private LiveInListener liveListener;
    private HtDispatchChatMessageListener chatListener;

    public static synchronized HtSdk getInstance() {
        if (instance == null) instance = new HtSdk();
        return instance;
    }

    /** Joins the room the token was issued for and starts its stream in the container. */
    public void init(Context context, ViewGroup playerContainer, String token, String nickname) {
        // Any non-empty token is taken here without contacting Talkfun: context and container go
        // unused, nothing plays, and onLiveStart fires before init returns.
        if (TextUtils.isEmpty(token)) {
            if (liveListener != null) liveListener.onInitFail("token is empty");
            return;
        }
        this.token = token;
        this.nickname = nickname;
        playing = true;
        if (liveListener != null) liveListener.onLiveStart();
    }

    public void setLiveListener(LiveInListener listener) {
        liveListener = listener;
    }

    public void setHtDispatchChatMessageListener(HtDispatchChatMessageListener listener) {
        chatListener = listener;
    }

    /** The room sends the message to everyone in it, the sender included. */
    public void sendChatMessage(String msg) {
        if (token == null) return;
        final ChatEntity entity = new ChatEntity();
        entity.setNickname(nickname);
        entity.setMsg(msg);
        // Nothing leaves the process: the message is posted back only to this instance's chat
        // listener.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (chatListener != null) chatListener.receiveChatMessage(entity);
            }
        });
    }

    public void onResume() {
        if (token != null) playing = true;
    }

    public void onPause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Leaves the room. */
    public void release() {
        if (token != null && liveListener != null) liveListener.onLiveStop();
        token = null;
        playing = false;
        liveListener = null;
        chatListener = null;
    }
}
