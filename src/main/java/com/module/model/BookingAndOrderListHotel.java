/*
 * Gson model of the booking/list answer. It extends ArrayList, so the JSON data must be a bare
 * array of entries, one page at a time. Entries compare by id, so list lookups match a booking by
 * id alone.
 */
package com.module.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of bookings and orders.
 */
public class BookingAndOrderListHotel extends ArrayList<BookingAndOrderListHotel.BookingAndOrder> {

    public static class BookingAndOrder {
        private String id;
        @SerializedName("bill_no") private String billNo;
        @SerializedName("content_type") private String contentType;
        /**
         * Has no SerializedName because the field name already equals the JSON key.
         */
        private String room_number;
        @SerializedName("service_name") private String serviceName;
        private String status;

        public String getId() {
            return id;
        }

        public String getBillNo() {
            return billNo;
        }

        public String getContentType() {
            return contentType;
        }

        public String getRoom_number() {
            return room_number;
        }

        public String getServiceName() {
            return serviceName;
        }

        public String getStatus() {
            return status;
        }

        /**
         * Lets the screen change the status locally without reloading the page.
         */
        public void setStatus(String status) {
            this.status = status;
        }

        @Override
        public boolean equals(Object o) {
            // Only the id counts, so contains, indexOf and remove find an entry even when its
            // other fields differ.
            return o instanceof BookingAndOrder && id != null && id.equals(((BookingAndOrder) o).id);
        }

        @Override
        public int hashCode() {
            // Uses the same id as equals, so hash-based collections agree with list lookups.
            return id == null ? 0 : id.hashCode();
        }
    }
}
