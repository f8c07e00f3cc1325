package com.module.model;

/**
 * Text to translate and the target language code.
 */
public class TranslateSend {
    private String message;
    private String lang;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
