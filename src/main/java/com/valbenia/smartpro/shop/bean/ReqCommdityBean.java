/*
 * Bundles eight commodity query values, all set once through the constructor in declared order and
 * exposed by no getters or setters. Offset, limit and the other numbers are plain ints with no
 * range checks.
 */
package com.valbenia.smartpro.shop.bean;

public class ReqCommdityBean {

    private String categoryName;
    private String rootCategoryId;
    private int categoryId;
    private int offset;
    private int limit;
    private int requirePages;
    private String searchKeyword;
    private int orderType;

    /**
     * Argument order matters: categoryName, rootCategoryId and searchKeyword are all Strings, and
     * five of the values are ints, so swapping two arguments of the same type still compiles.
     */
    public ReqCommdityBean(String categoryName, String rootCategoryId, int categoryId, int offset, int limit, int requirePages, String searchKeyword, int orderType) {
        this.categoryName = categoryName;
        this.rootCategoryId = rootCategoryId;
        this.categoryId = categoryId;
        this.offset = offset;
        this.limit = limit;
        this.requirePages = requirePages;
        this.searchKeyword = searchKeyword;
        this.orderType = orderType;
    }
}
