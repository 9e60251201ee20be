package com.valbenia.smartpro.device.wifi.ibsm1s.bean;

/**
 * One action of a linkage: the socket channel (chNum, name) and the state to switch it to.
 * Two actions on the same channel are equal, whatever their state.
 */
public class LinkageActionBean {
    private String name;
    private int chNum;
    private boolean value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getChNum() {
        return chNum;
    }

    public void setChNum(int chNum) {
        this.chNum = chNum;
    }

    public boolean isValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LinkageActionBean && ((LinkageActionBean) o).chNum == chNum;
    }

    @Override
    public int hashCode() {
        return chNum;
    }
}
