package com.valbenia.smartpro.base.bean;

import java.util.List;

/**
 * Body of the dp history reply: {"list": [{"dp_id", "dp_value", "dateline"}, ...]}.
 */
public class HistoryResultBean {
    private List<HistoryBean> list;

    public List<HistoryBean> getList() {
        return list;
    }
}
