package com.module.model;

/**
 * Names and URLs of uploaded files.
 */
public class UploadFileModel {
    private String[] names;
    private String[] urls;

    public String[] getNames() {
        return names;
    }

    public String[] getUrls() {
        return urls;
    }
}
