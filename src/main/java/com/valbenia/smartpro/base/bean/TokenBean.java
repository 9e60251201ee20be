/*
 * Fixed pair of a device token and a user id, sent by WifiApi as a push-token request body.
 */
package com.valbenia.smartpro.base.bean;

public class TokenBean {
    private String device_token;
    private String tuya_uid;

    public TokenBean(String device_token, String tuya_uid) {
        this.device_token = device_token;
        this.tuya_uid = tuya_uid;
    }
}
