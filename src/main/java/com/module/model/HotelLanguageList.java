/*
 * Gson model of the hotel/language answer. It extends ArrayList, so the JSON data must be a bare
 * array.
 */
package com.module.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Languages the hotel offers.
 */
public class HotelLanguageList extends ArrayList<HotelLanguageList.HotelLanguage> {

    /**
     * A missing key leaves a field null, 0 or false.
     */
    public static class HotelLanguage {
        private String code;
        /**
         * Read through the SerializedName country_id.
         */
        @SerializedName("country_id") private int countryId;
        private String name;
        private String img;
        @SerializedName("is_active") private boolean isActive;

        public String getCode() {
            return code;
        }

        public int getCountryId() {
            return countryId;
        }

        public String getName() {
            return name;
        }

        public String getImg() {
            return img;
        }

        public boolean getIsActive() {
            return isActive;
        }
    }
}
