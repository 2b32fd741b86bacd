// Stand-in for the Talkfun live SDK's room state listener (com.talkfun.sdk.event.LiveInListener).
package com.talkfun.sdk.event;

public interface LiveInListener {
    void onInitFail(String msg);

    void onLiveStart();

    void onLiveStop();
}
