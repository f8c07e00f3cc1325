/*
 * Gson model of a translate/translate answer.
 */
package com.module.model;

/**
 * A translated text.
 */
public class TranslateText {
    private String message;

    public String getMessage() {
        return message;
    }
}
