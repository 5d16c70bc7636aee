package com.galtevel.playermodern.model;

/**
 * What the server is told about this device: its activation code.
 */
public class UserInfo {
    public String code;

    public UserInfo(String code) {
        this.code = code;
    }
}
