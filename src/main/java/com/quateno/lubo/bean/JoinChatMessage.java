package com.quateno.lubo.bean;

/**
 * A "joined the room" line of the live chat.
 */
public class JoinChatMessage {
}
