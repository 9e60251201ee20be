package com.valbenia.smartpro.device.wifi.ibsm1s.iht20r.bean;

/**
 * One time mark of the IHT20R history: the record index (position) from which the records are
 * stamped starting at time (ms). Two marks at the same position are equal.
 */
public class TimeBean {
    private long time;
    private Integer position;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TimeBean && position != null && position.equals(((TimeBean) o).position);
    }

    @Override
    public int hashCode() {
        return position == null ? 0 : position;
    }
}
