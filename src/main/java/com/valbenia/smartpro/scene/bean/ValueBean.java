package com.valbenia.smartpro.scene.bean;

import java.io.Serializable;

/**
 * One choice of a value list (a function value, a weather value, a city), checked when chosen.
 */
public class ValueBean implements Serializable {
    private String name;
    private boolean check;

    public ValueBean(String name, boolean check) {
        this.name = name;
        this.check = check;
    }

    public String getName() {
        return name;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
