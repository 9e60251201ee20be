/*
 * Holds the product id, device id and data-point id list that a delete-history request sends.
 */
package com.valbenia.smartpro.home.wifi.bean;

import java.util.List;

public class ReqDelHistoryBean {
    private String product_id;
    private String dev_id;
    private List<Integer> dp_id_list;

    public ReqDelHistoryBean(String product_id, String dev_id, List<Integer> dp_id_list) {
        this.product_id = product_id;
        this.dev_id = dev_id;
        this.dp_id_list = dp_id_list;
    }
}
