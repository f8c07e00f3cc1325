/*
 * Local record that pairs a chat message's original and translated text under one id. Its bean
 * getters and setters let it be stored and read back as a whole.
 */
package com.module.model;

/**
 * Local cache entry of a chat message's original and translated text.
 */
public class TranslatedMessage {
    /**
     * The key that links this entry to its chat message.
     */
    private String uniqueID;
    private String originalMsg;
    private String translatedMsg;
    /**
     * A UI flag kept with the texts and set by the caller.
     */
    private boolean displaySeeTranslation;

    public String getUniqueID() {
        return uniqueID;
    }

    public void setUniqueID(String uniqueID) {
        this.uniqueID = uniqueID;
    }

    public String getOriginalMsg() {
        return originalMsg;
    }

    public void setOriginalMsg(String originalMsg) {
        this.originalMsg = originalMsg;
    }

    public String getTranslatedMsg() {
        return translatedMsg;
    }

    public void setTranslatedMsg(String translatedMsg) {
        this.translatedMsg = translatedMsg;
    }

    public boolean isDisplaySeeTranslation() {
        return displaySeeTranslation;
    }

    public void setDisplaySeeTranslation(boolean displaySeeTranslation) {
        this.displaySeeTranslation = displaySeeTranslation;
    }
}
