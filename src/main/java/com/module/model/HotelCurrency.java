/*
 * Gson model of the hotel/currency answer, holding the currency symbol.
 */
package com.module.model;

/**
 * The hotel's currency.
 */
public class HotelCurrency {
    private String symbol;

    public String getSymbol() {
        return symbol;
    }
}
