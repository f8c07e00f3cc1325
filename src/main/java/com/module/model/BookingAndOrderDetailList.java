/*
 * Gson model of the booking/detail_list answer. It inherits bill totals and the item list from
 * BillDetail, with the items typed as ListItem.
 */
package com.module.model;

/**
 * An order (dining, item, souvenir) with its items.
 */
public class BookingAndOrderDetailList extends BillDetail<BookingAndOrderDetailList.ListItem> {

    /**
     * A missing key leaves the field at its Java default, null or 0.
     */
    public static class ListItem {
        private String title;
        private String description;
        private double price;
        private int quantity;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public double getPrice() {
            return price;
        }

        public int getQuantity() {
            return quantity;
        }
    }
}
