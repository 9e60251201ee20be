package com.valbenia.smartpro.login.utils;

import java.io.Serializable;

/**
 * One row of the country list: English name, calling code without "+" (e.g. "44") and ISO
 * 3166 two-letter abbreviation (e.g. "GB"), which is matched against the system locale.
 */
public class BeanCountry implements Serializable {
    private String english;
    private String code;
    private String abbr;

    public BeanCountry(String english, String code, String abbr) {
        this.english = english;
        this.code = code;
        this.abbr = abbr;
    }

    public String getEnglish() {
        return english;
    }

    public String getCode() {
        return code;
    }

    public String getAbbr() {
        return abbr;
    }
}
