package com.module.model;

/**
 * Backend answer carrying data.
 */
public class Resp<T> extends BaseModel {
    private T data;

    public T getData() {
        return data;
    }
}
