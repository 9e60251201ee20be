/*
 * Holds one history record: an integer data-point id, its integer value and a time stamp that
 * toString treats as epoch milliseconds. Getters and setters expose each field, and toString gives
 * a compact one-line form for logs.
 */
package com.valbenia.smartpro.base.bean;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HistoryBean implements Serializable {
    private int dp_id;
    private int dp_value;
    private long dateline;

    public HistoryBean() {
    }

    public HistoryBean(int dp_id, int dp_value, long dateline) {
        this.dp_id = dp_id;
        this.dp_value = dp_value;
        this.dateline = dateline;
    }

    public int getDpId() {
        return dp_id;
    }

    public void setDpId(int dp_id) {
        this.dp_id = dp_id;
    }

    public int getDpValue() {
        return dp_value;
    }

    public void setDpValue(int dp_value) {
        this.dp_value = dp_value;
    }

    public long getDateline() {
        return dateline;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    @Override
    public String toString() {
        // A new formatter is built on each call and uses the default time zone, so a dateline of 0
        // prints as 19700101000000 only where local time is UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return "dpId:" + dp_id + ",dpValue:" + dp_value + ",dateline" + sdf.format(new Date(dateline));
    }
}
