/*
 * Holds the fields of a history query: product, device, data points, a begin and end time, and an
 * interval. Each constructor fills a different subset, and any field it skips stays null or 0.
 */
package com.valbenia.smartpro.home.wifi.bean;

import java.util.List;

public class ReqHistorysBean {
    private String product_id;
    private String dev_id;
    private List<Integer> dp_id_list;
    private String dp_id;
    private long dateline_begin;
    private long dateline_end;
    private int time_interval;

    /**
     * Selects data points by a list of integer ids and sets an interval, leaving dp_id null.
     */
    public ReqHistorysBean(String product_id, String dev_id, List<Integer> dp_id_list, long dateline_begin, long dateline_end, int time_interval) {
        this.product_id = product_id;
        this.dev_id = dev_id;
        this.dp_id_list = dp_id_list;
        this.dateline_begin = dateline_begin;
        this.dateline_end = dateline_end;
        this.time_interval = time_interval;
    }

    /**
     * Selects one data point by a string id instead of a list, leaving dp_id_list null.
     */
    public ReqHistorysBean(String product_id, String dev_id, String dp_id, long dateline_begin, long dateline_end, int time_interval) {
        this.product_id = product_id;
        this.dev_id = dev_id;
        this.dp_id = dp_id;
        this.dateline_begin = dateline_begin;
        this.dateline_end = dateline_end;
        this.time_interval = time_interval;
    }
    /**
     * Same as the list form but without an interval, so time_interval stays 0.
     */
    public ReqHistorysBean(String product_id, String dev_id, List<Integer> dp_id_list, long dateline_begin, long dateline_end) {
        this.product_id = product_id;
        this.dev_id = dev_id;
        this.dp_id_list = dp_id_list;
        this.dateline_begin = dateline_begin;
        this.dateline_end = dateline_end;
    }
}
