/*
 * Model of a chat room's status, with fields named after the database keys.
 * toMapWithUpdateTimestamp builds the map for an updateChildren write. It leaves out null text
 * fields and always includes the flags and counts. update_date is set to the server timestamp
 * placeholder.
 */
package com.module.model;

import com.google.firebase.database.ServerValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Status of a chat room as stored in the database; fields are named like the database keys.
 */
public class ChatStatus {
    private String room_no;
    private boolean is_offline;
    private boolean is_admin_chatting;
    private boolean is_user_chatting;
    /**
     * Primitive counts default to 0, so a fresh object writes 0.
     */
    private int unread_admin_count;
    private int unread_user_count;
    private String latest_chat;
    /**
     * A Long, so null when the key has never been stored.
     */
    private Long update_date;
    /**
     * Transient and absent from toMapWithUpdateTimestamp, so the room key is held only locally.
     */
    private transient String key_firebase;

    public String getRoom_no() {
        return room_no;
    }

    public void setRoom_no(String room_no) {
        this.room_no = room_no;
    }

    public boolean getIs_offline() {
        return is_offline;
    }

    public boolean getIs_admin_chatting() {
        return is_admin_chatting;
    }

    public void setIs_admin_chatting(boolean is_admin_chatting) {
        this.is_admin_chatting = is_admin_chatting;
    }

    public boolean getIs_user_chatting() {
        return is_user_chatting;
    }

    public void setIs_user_chatting(boolean is_user_chatting) {
        this.is_user_chatting = is_user_chatting;
    }

    public int getUnread_admin_count() {
        return unread_admin_count;
    }

    public void setUnread_admin_count(int unread_admin_count) {
        this.unread_admin_count = unread_admin_count;
    }

    public int getUnread_user_count() {
        return unread_user_count;
    }

    public void setUnread_user_count(int unread_user_count) {
        this.unread_user_count = unread_user_count;
    }

    public String getLatest_chat() {
        return latest_chat;
    }

    public void setLatest_chat(String latest_chat) {
        this.latest_chat = latest_chat;
    }

    /** Epoch milliseconds of the last change, or null when never set. */
    public Long getUpdate_date() {
        return update_date;
    }

    public String getKey_firebase() {
        return key_firebase;
    }

    public void setKey_firebase(String key_firebase) {
        this.key_firebase = key_firebase;
    }

    /**
     * The database fields (nulls left out) with update_date set to the server time.
     */
    public Map<String, Object> toMapWithUpdateTimestamp() {
        Map<String, Object> map = new HashMap<>();
        // Leaving a key out of an updateChildren map keeps the stored child unchanged, whereas a
        // null value would delete it.
        if (room_no != null) map.put("room_no", room_no);
        // The three flags and two counts are always written. Each update therefore overwrites all
        // five with this object's values, even defaults such as false or 0.
        map.put("is_offline", is_offline);
        map.put("is_admin_chatting", is_admin_chatting);
        map.put("is_user_chatting", is_user_chatting);
        map.put("unread_admin_count", unread_admin_count);
        map.put("unread_user_count", unread_user_count);
        if (latest_chat != null) map.put("latest_chat", latest_chat);
        // The placeholder is resolved by the server on write, and the local update_date field is
        // not changed.
        map.put("update_date", ServerValue.TIMESTAMP);
        return map;
    }
}
