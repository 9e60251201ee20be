/*
 * Carries a device token, user id, device language and email as the body of the second sendToken
 * overload. Each field is set once in the constructor, with no accessors.
 */
package com.valbenia.smartpro.base.bean;

public class TokenParamsBean {
    private String device_token;
    private String tuya_uid;
    private String device_language;
    private String tuya_email;

    public TokenParamsBean(String device_token, String tuya_uid, String device_language, String tuya_email) {
        this.device_token = device_token;
        this.tuya_uid = tuya_uid;
        this.device_language = device_language;
        this.tuya_email = tuya_email;
    }
}
