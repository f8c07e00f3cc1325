package com.module.model;

import java.util.ArrayList;

/**
 * Bill types: the content type name and its group id.
 */
public class BillType extends ArrayList<BillType.BillTypeDetail> {

    public static class BillTypeDetail {
        private String name;
        private Integer value;

        public String getName() {
            return name;
        }

        public Integer getValue() {
            return value;
        }
    }
}
