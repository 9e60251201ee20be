/*
 * Request body for the data point history query. Gson, set up in ApiClient with its default
 * settings, writes each field under its own name, so these snake_case names are exactly the JSON
 * keys sent.
 */
package com.valbenia.smartpro.retrofit;

import java.util.List;

/**
 * Tuya dp history request data
 */

public class DPHistoryListModel {
    /**
     * product_id : string
     * dev_id : string
     * dp_id_list : [0]
     * dateline_begin : 0
     * dateline_end : 0
     * time_interval : 0
     */

    private String product_id;
    private String dev_id;
    /**
     * Ids of the data points whose history is requested; the setter keeps the caller's list
     * reference.
     */
    private List<Integer> dp_id_list;
    /**
     * dateline_begin and dateline_end bound the queried range, and time_interval sets the sampling
     * step; HttpHelper passes all three through from its caller unchanged.
     */
    private long dateline_begin;
    private long dateline_end;
    private long time_interval;

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getDev_id() {
        return dev_id;
    }

    public void setDev_id(String dev_id) {
        this.dev_id = dev_id;
    }

    public List<Integer> getDp_id_list() {
        return dp_id_list;
    }

    public void setDp_id_list(List<Integer> dp_id_list) {
        this.dp_id_list = dp_id_list;
    }

    public long getDateline_begin() {
        return dateline_begin;
    }

    public void setDateline_begin(long dateline_begin) {
        this.dateline_begin = dateline_begin;
    }

    public long getDateline_end() {
        return dateline_end;
    }

    public void setDateline_end(long dateline_end) {
        this.dateline_end = dateline_end;
    }

    public long getTime_interval() {
        return time_interval;
    }

    public void setTime_interval(long time_interval) {
        this.time_interval = time_interval;
    }
}
