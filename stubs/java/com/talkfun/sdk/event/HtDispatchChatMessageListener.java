// Stand-in for the Talkfun live SDK's chat listener (com.talkfun.sdk.event.HtDispatchChatMessageListener).
package com.talkfun.sdk.event;

import com.talkfun.sdk.module.ChatEntity;

public interface HtDispatchChatMessageListener {
    void receiveChatMessage(ChatEntity entity);
}
