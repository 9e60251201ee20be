package com.valbenia.smartpro.device.wifi.ibsm1.bean;

/**
 * One day cell of the history date picker of the IBS-M1 screens: the day of the month, whether it belongs to the month
 * shown (current) and whether it is the picked day (check).
 */
public class IthDateTimeBean {
    private int num;
    private boolean check;
    private boolean current;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }
}
