package com.valbenia.smartpro.personal.setting.bean;

/**
 * One row of the language lists: the language code and whether it is the chosen one.
 */
public class LanguageBean {
    private String language;
    private boolean check;

    public LanguageBean(String language, boolean check) {
        this.language = language;
        this.check = check;
    }

    public String getLanguage() {
        return language;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
