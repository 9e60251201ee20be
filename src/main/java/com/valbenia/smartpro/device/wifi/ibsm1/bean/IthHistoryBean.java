/*
 * Groups one dateline timestamp with four HistoryBean series: temp, hum, exTemp and exHum. Any
 * series may stay null until it is set. Java serialization of this object succeeds only if each
 * non-null HistoryBean is itself serializable.
 */
package com.valbenia.smartpro.device.wifi.ibsm1.bean;

import com.valbenia.smartpro.base.bean.HistoryBean;

import java.io.Serializable;

public class IthHistoryBean implements Serializable {
    private long dateline;
    private HistoryBean temp;
    private HistoryBean hum;
    private HistoryBean exTemp;
    private HistoryBean exHum;

    public long getDateline() {
        return dateline;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public HistoryBean getTemp() {
        return temp;
    }

    public void setTemp(HistoryBean temp) {
        this.temp = temp;
    }

    public HistoryBean getHum() {
        return hum;
    }

    public void setHum(HistoryBean hum) {
        this.hum = hum;
    }

    public HistoryBean getExTemp() {
        return exTemp;
    }

    public void setExTemp(HistoryBean exTemp) {
        this.exTemp = exTemp;
    }

    public HistoryBean getExHum() {
        return exHum;
    }

    public void setExHum(HistoryBean exHum) {
        this.exHum = exHum;
    }
}
