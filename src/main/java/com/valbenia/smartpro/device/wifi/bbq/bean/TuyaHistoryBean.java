package com.valbenia.smartpro.device.wifi.bbq.bean;

import java.util.List;

/**
 * One page of the Tuya dp log ("tuya.m.smart.operate.all.log"), read with Gson: the number of
 * reports in the asked window and the reports of this page, oldest first.
 */
public class TuyaHistoryBean {
    private int total;
    private List<DpsBean> dps;

    public int getTotal() {
        return total;
    }

    public List<DpsBean> getDps() {
        return dps;
    }

    /** One report: the dp id, its value as text and the time in seconds. */
    public static class DpsBean {
        private int dpId;
        private String value;
        private long timeStamp;

        public int getDpId() {
            return dpId;
        }

        public String getValue() {
            return value;
        }

        public long getTimeStamp() {
            return timeStamp;
        }
    }
}
