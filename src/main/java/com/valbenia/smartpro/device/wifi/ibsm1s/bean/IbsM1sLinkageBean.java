package com.valbenia.smartpro.device.wifi.ibsm1s.bean;

import java.io.Serializable;

/**
 * One linkage of the hub: its label, the joined 20-char action records (linkageStr), how many
 * records it holds (count) and whether it is switched on.
 */
public class IbsM1sLinkageBean implements Serializable {
    private int label;
    private String linkageStr;
    private boolean linkageSwitch;
    private int count;

    public int getLabel() {
        return label;
    }

    public void setLabel(int label) {
        this.label = label;
    }

    public String getLinkageStr() {
        return linkageStr;
    }

    public void setLinkageStr(String linkageStr) {
        this.linkageStr = linkageStr;
    }

    public boolean isLinkageSwitch() {
        return linkageSwitch;
    }

    public void setLinkageSwitch(boolean linkageSwitch) {
        this.linkageSwitch = linkageSwitch;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
