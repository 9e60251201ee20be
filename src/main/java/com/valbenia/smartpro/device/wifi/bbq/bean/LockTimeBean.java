package com.valbenia.smartpro.device.wifi.bbq.bean;

/**
 * One row of the screen-lock time list: the amount ("10", or "Off" / "Never" with no unit), its
 * unit ("seconds", "minute", "minutes") and whether it is the device's current setting.
 */
public class LockTimeBean {
    private String content;
    private String unit;
    private boolean check;

    public LockTimeBean(String content, String unit, boolean check) {
        this.content = content;
        this.unit = unit;
        this.check = check;
    }

    public String getContent() {
        return content;
    }

    public String getUnit() {
        return unit;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
