/*
 * Enumerates the nine supported app languages, each holding a two-letter code that LanguageUtil
 * compares against to pick a Locale.
 */
package com.valbenia.smartpro.personal.setting.utils;

public enum LanguageType {
    /**
     * 英文
     */
    ENGLISH("en"),

    /**
     * 法语
     */
    FRENCH("fr"),

    /**
     * 意大利语
     */
    ITALIAN("it"),

    /**
     * 丹麦语
     */
    DANISH("da"),

    /**
     * 俄语
     */
    RUSSIAN("ru"),

    /**
     * 日语
     */
    JAPANESE("ja"),
    /**
     * 西班牙
     */
    SPANISH("es"),
    /**
     * 德语
     */
    GERMAN("de"),
    /**
     * 中文
     */
    CHINESE("zh");

    private String language;

    LanguageType(String language) {
        this.language = language;
    }

    public String getLanguage() {
        // Returns an empty string rather than null, although every constant passes a non-null
        // code.
        return language == null ? "" : language;
    }
}
