package com.module.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reminder settings for incomplete bookings: on/off and delay in minutes.
 */
public class HotelConciergeSetting {
    @SerializedName("is_noti_incomplete") private boolean isNotiIncomplete;
    @SerializedName("noti_delay") private int notiDelay;

    public boolean getIsNotiIncomPlete() {
        return isNotiIncomplete;
    }

    public int getNotiDelay() {
        return notiDelay;
    }
}
