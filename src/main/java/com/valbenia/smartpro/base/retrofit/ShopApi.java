/*
 * Retrofit endpoints for the shop backend. The banner and product calls POST a request bean as the
 * JSON body, while the category list is a POST with no body.
 */
package com.valbenia.smartpro.base.retrofit;

import com.valbenia.smartpro.shop.bean.BannerBean;
import com.valbenia.smartpro.shop.bean.CategoryListBean;
import com.valbenia.smartpro.shop.bean.CommodityBean;
import com.valbenia.smartpro.shop.bean.ReqBannerBean;
import com.valbenia.smartpro.shop.bean.ReqCommdityBean;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ShopApi {
    @POST("api/banner_list")
    Call<BannerBean> getBannerBeans(@Body ReqBannerBean reqBannerBean);

    /**
     * Takes no parameters, so every call returns the same full category list for the current
     * server state.
     */
    @POST("api/product_category/list")
    Call<CategoryListBean> getCategoryBeans();

    /**
     * Filters for the product list come from ReqCommdityBean, and the reply maps to CommodityBean.
     */
    @POST("api/product_list")
    Call<CommodityBean> getCommdityBeans(@Body ReqCommdityBean reqCommdityBean);
}
