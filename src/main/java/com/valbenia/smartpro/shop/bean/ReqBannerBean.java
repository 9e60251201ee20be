/*
 * Holds a single location name, set once in the constructor and exposed by no getter or setter.
 */
package com.valbenia.smartpro.shop.bean;

public class ReqBannerBean {

    private String locationName;

    public ReqBannerBean(String locationName) {
        this.locationName = locationName;
    }
}
