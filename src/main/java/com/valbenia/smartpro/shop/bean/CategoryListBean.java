/*
 * Nested record of the category answer: result wraps list_simple, whose entries each carry an id
 * and two names. Field names keep the answer's snake_case keys, and the getters mirror them.
 * category_name has only a setter here, while the display name can be both read and replaced after
 * parsing.
 */
package com.valbenia.smartpro.shop.bean;

import java.util.List;

/**
 * Answer of ShopApi.getCategoryBeans: the product categories, each with its id and the names to
 * use and to show.
 */
public class CategoryListBean {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        /**
         * Stays null if the answer has no such key, so callers should check it before iterating.
         */
        private List<ListSimpleBean> list_simple;

        public List<ListSimpleBean> getList_simple() {
            return list_simple;
        }

        public static class ListSimpleBean {
            private int category_id;
            private String category_name;
            private String category_name_display;

            public int getCategory_id() {
                return category_id;
            }

            /**
             * No getter is shown for this name, so code in this document can only overwrite it.
             */
            public void setCategory_name(String category_name) {
                this.category_name = category_name;
            }

            public String getCategory_name_display() {
                return category_name_display;
            }

            public void setCategory_name_display(String category_name_display) {
                this.category_name_display = category_name_display;
            }
        }
    }
}
