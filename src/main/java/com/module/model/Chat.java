/*
 * Chat message model whose fields are named after the database keys, so reflection-based mapping
 * needs no annotations. LFIREFragment.pushDatabase turns it into a map through Gson. Gson skips
 * the two transient fields, keeping the local-only key and unread marker out of the write.
 */
package com.module.model;

/**
 * A chat message as stored in the database; fields are named like the database keys.
 */
public class Chat {
    private String chat;
    /**
     * The primitive flags default to false, so a message built without setting them is written as
     * false, not omitted.
     */
    private boolean is_admin;
    private boolean is_read;
    private String type;
    private String call_from;
    private String call_to;
    private String chat_original;
    /**
     * A Long, so an unset date stays null. Gson omits nulls by default, and pushDatabase then puts
     * the server timestamp under create_date.
     */
    private Long create_date;
    /**
     * Holds the message's database key locally; being transient, it is never written back with the
     * message.
     */
    private transient String chat_key;
    /**
     * Local marker only, also transient and not written.
     */
    private transient boolean chat_startUnread;

    public String getChat() {
        return chat;
    }

    public void setChat(String chat) {
        this.chat = chat;
    }

    public boolean getIs_admin() {
        return is_admin;
    }

    public void setIs_admin(boolean is_admin) {
        this.is_admin = is_admin;
    }

    public boolean getIs_read() {
        return is_read;
    }

    public void setIs_read(boolean is_read) {
        this.is_read = is_read;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCall_from() {
        return call_from;
    }

    public void setCall_from(String call_from) {
        this.call_from = call_from;
    }

    public String getCall_to() {
        return call_to;
    }

    public void setCall_to(String call_to) {
        this.call_to = call_to;
    }

    public String getChat_original() {
        return chat_original;
    }

    public void setChat_original(String chat_original) {
        this.chat_original = chat_original;
    }

    /** Epoch milliseconds set by the database on write. */
    public Long getCreate_date() {
        return create_date;
    }

    public String getChat_key() {
        return chat_key;
    }

    public void setChat_key(String chat_key) {
        this.chat_key = chat_key;
    }

    public boolean isChat_startUnread() {
        return chat_startUnread;
    }

    public void setChat_startUnread(boolean chat_startUnread) {
        this.chat_startUnread = chat_startUnread;
    }
}
