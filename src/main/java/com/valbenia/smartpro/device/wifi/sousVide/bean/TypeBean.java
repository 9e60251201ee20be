/*
 * Pairs a numeric food category code with a display label, and the label getter returns an empty
 * string instead of null when no label was set.
 */
package com.valbenia.smartpro.device.wifi.sousVide.bean;

public class TypeBean {
    private int foodType;
    private String typeName;

    public int getFoodType() {
        return foodType;
    }

    public void setFoodType(int foodType) {
        this.foodType = foodType;
    }

    public String getTypeName() {
        return typeName==null ? "" : typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
