/*
 * Holds one entry of the history response: which data point it is, its int value and its long
 * timestamp. Gson fills each field from the JSON key of the same snake_case name.
 */
package com.valbenia.smartpro.retrofit;

/**
 * dp_id      dp ID
 * dp_value   dp value
 * dateline  timestamp
 */

public class DPModel {
    /**
     * dp_id : 0
     * dp_value : 0
     * dateline : 0
     */

    private int dp_id;
    private int dp_value;
    private long dateline;

    public int getDp_id() {
        return dp_id;
    }

    public void setDp_id(int dp_id) {
        this.dp_id = dp_id;
    }

    public int getDp_value() {
        return dp_value;
    }

    public void setDp_value(int dp_value) {
        this.dp_value = dp_value;
    }

    public long getDateline() {
        return dateline;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }
}
