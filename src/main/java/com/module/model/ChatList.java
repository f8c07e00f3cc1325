package com.module.model;

/**
 * Database node chat_list/&lt;key&gt;; its sibling "chat" holds the messages.
 */
public class ChatList {
    private ChatStatus status;

    public ChatStatus getStatus() {
        return status;
    }
}
