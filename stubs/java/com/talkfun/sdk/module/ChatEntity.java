// Stand-in for the Talkfun live SDK's chat message bean (com.talkfun.sdk.module.ChatEntity).
package com.talkfun.sdk.module;

public class ChatEntity {
    private String nickname;
    private String msg;

    public String getNickname() { return nickname; }

    public void setNickname(String nickname) { this.nickname = nickname; }

    public String getMsg() { return msg; }

    public void setMsg(String msg) { this.msg = msg; }
}
