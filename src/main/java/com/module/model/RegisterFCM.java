package com.module.model;

/**
 * Answer of push token (un)registration.
 */
public class RegisterFCM extends BaseModel {
}
