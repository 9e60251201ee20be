/*
 * Models a product-list answer as nested read-only beans: a CommodityBean holds one ResultBean,
 * whose productList holds ProductListBean entries, each with a name, subtitle, tag list, full
 * picture URL, final price and external URL, all as strings. No class sets its own fields or has a
 * setter, so every field stays null until something outside fills it, and callers should expect
 * null lists and values.
 */
package com.valbenia.smartpro.shop.bean;

import java.util.List;

/**
 * Answer of ShopApi.getCommdityBeans: the products of the asked category.
 */
public class CommodityBean {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private List<ProductListBean> productList;

        public List<ProductListBean> getProductList() {
            return productList;
        }

        public static class ProductListBean {
            private String productName;
            private String productSubtitle;
            private List<String> productTags;
            private String picUrlFull;
            private String priceFinally;
            private String externalUrl;

            public String getProductName() {
                return productName;
            }

            public String getProductSubtitle() {
                return productSubtitle;
            }

            public List<String> getProductTags() {
                return productTags;
            }

            public String getPicUrlFull() {
                return picUrlFull;
            }

            public String getPriceFinally() {
                return priceFinally;
            }

            public String getExternalUrl() {
                return externalUrl;
            }
        }
    }
}
