package com.valbenia.smartpro.shop.bean;

import java.util.List;

/**
 * Answer of ShopApi.getBannerBeans: the banners of one location, each an image URL.
 */
public class BannerBean {

    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {
        private String urlPathFull;

        public String getUrlPathFull() {
            return urlPathFull;
        }
    }
}
