package com.module.model;

/**
 * The detected language code of a text.
 */
public class TranslatedLanguage {
    private String code;

    public String getCode() {
        return code;
    }
}
