package com.valbenia.smartpro.home.wifi.bean;

/**
 * One row of the home picker: the home's name and whether it is the current home.
 */
public class DialogListBean {

    private boolean selected;
    private String name;

    public DialogListBean(boolean selected, String name) {
        this.selected = selected;
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getName() {
        return name;
    }
}
