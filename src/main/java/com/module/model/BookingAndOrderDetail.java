/*
 * Gson model of the booking/detail answer. It inherits VAT, service charge, bill number and the
 * item list from BillDetail, with the items typed as Item.
 */
package com.module.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A booking (spa, housekeeping, activity); the screen shows its first item.
 */
public class BookingAndOrderDetail extends BillDetail<BookingAndOrderDetail.Item> {

    /**
     * A key missing from the JSON leaves a field at its Java default: null for objects, 0 or false
     * for primitives.
     */
    public static class Item {
        /**
         * Null when the answer carries no cover key, so check for null before reading the first
         * cover.
         */
        private List<Cover> cover;
        private String title;
        private String time;
        private String description;
        @SerializedName("select_date") private String selectDate;
        @SerializedName("select_time") private String selectTime;
        private int quantity;
        /**
         * Price is read as a double; any rounding for display is left to the screen.
         */
        private double price;
        /**
         * Gson maps by field, so the JSON key is_option_date fills this field, even though its
         * getter is named isOptionDate().
         */
        @SerializedName("is_option_date") private boolean isOptionDate;

        public List<Cover> getCover() {
            return cover;
        }

        public String getTitle() {
            return title;
        }

        public String getTime() {
            return time;
        }

        public String getDescription() {
            return description;
        }

        /** "yyyy-MM-dd'T'HH:mm:ss" */
        public String getSelectDate() {
            return selectDate;
        }

        public String getSelectTime() {
            return selectTime;
        }

        public int getQuantity() {
            return quantity;
        }

        public double getPrice() {
            return price;
        }

        public boolean isOptionDate() {
            return isOptionDate;
        }
    }
}
