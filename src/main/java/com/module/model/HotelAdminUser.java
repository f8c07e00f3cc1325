/*
 * Gson model of the login answer. The token identifies the user on later API calls, the hotel
 * fields scope the session, and the flags switch features. Content types and bill types have
 * setters so the app can replace what login returned.
 */
package com.module.model;

import com.google.gson.annotations.SerializedName;

/**
 * The logged-in staff user. Content types and bill types are filled in by the app after login.
 */
public class HotelAdminUser {
    /**
     * Sent as the Authorization header value by the APIService calls that take a token.
     */
    private String token;
    private String email;
    @SerializedName("hotel_app_key") private String hotelAppKey;
    /**
     * Kept as text, while uploadFileChat takes the hotel id as an int, so callers must convert it.
     */
    @SerializedName("hotel_id") private String hotelId;
    @SerializedName("hotel_name") private String hotelName;
    private String role;
    @SerializedName("role_name") private String roleName;
    @SerializedName("is_chat") private boolean isChat;
    @SerializedName("is_chat_enable") private boolean isChatEnable;
    @SerializedName("is_staff_free_call_enable") private boolean isStaffFreeCallEnable;
    /**
     * A JSON array of strings; null when the answer has no such key.
     */
    @SerializedName("content_type") private String[] contentType;
    /**
     * BillType is an ArrayList, so role_bill_types must be a JSON array.
     */
    @SerializedName("role_bill_types") private BillType roleBillTypes;

    public String getToken() {
        return token;
    }

    public String getEmail() {
        return email;
    }

    public String getHotelAppKey() {
        return hotelAppKey;
    }

    public String getHotelId() {
        return hotelId;
    }

    public String getHotelName() {
        return hotelName;
    }

    public String getRole() {
        return role;
    }

    public String getRoleName() {
        return roleName;
    }

    public boolean isChat() {
        return isChat;
    }

    public boolean isChatEnable() {
        return isChatEnable;
    }

    public boolean isStaffFreeCallEnable() {
        return isStaffFreeCallEnable;
    }

    public String[] getContentType() {
        return contentType;
    }

    public void setContentType(String[] contentType) {
        this.contentType = contentType;
    }

    public BillType getRoleBillTypes() {
        return roleBillTypes;
    }

    public void setRoleBillTypes(BillType roleBillTypes) {
        this.roleBillTypes = roleBillTypes;
    }
}
