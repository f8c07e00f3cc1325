package com.module.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An order (dining, item, souvenir) with its items.
 */
public class BookingAndOrderDetailList {
    private int vat;
    @SerializedName("service_charge_percent") private int serviceChargePercent;
    @SerializedName("bill_no") private String billNo;
    @SerializedName("list_item") private List<ListItem> listItem;

    public int getVat() {
        return vat;
    }

    public int getServiceChargePercent() {
        return serviceChargePercent;
    }

    public String getBillNo() {
        return billNo;
    }

    public List<ListItem> getListItem() {
        return listItem;
    }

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
