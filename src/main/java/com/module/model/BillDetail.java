package com.module.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * What the two bill details share: VAT and service charge in percent, the bill number and the
 * items.
 */
public abstract class BillDetail<I> {
    private int vat;
    @SerializedName("service_charge_percent") private int serviceChargePercent;
    @SerializedName("bill_no") private String billNo;
    @SerializedName("list_item") private List<I> listItem;

    public int getVat() {
        return vat;
    }

    public int getServiceChargePercent() {
        return serviceChargePercent;
    }

    public String getBillNo() {
        return billNo;
    }

    public List<I> getListItem() {
        return listItem;
    }
}
