package com.module.model;

/**
 * Database entry under free_call/admin; ref_code is the staff e-mail.
 */
public class FreeCallAdmin {
    private String ref_code;

    public String getRef_code() {
        return ref_code;
    }
}
