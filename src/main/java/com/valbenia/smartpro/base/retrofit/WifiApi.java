/*
 * Retrofit endpoints for the device backend, all sent as HTTP PUT: a plain ping, fetching and
 * deleting data-point history, uploading the user's device list for push, and registering a push
 * token. Every call except ping carries fixed JSON Accept and Content-Type headers plus two key
 * headers set in its annotation.
 */
package com.valbenia.smartpro.base.retrofit;

import com.alibaba.fastjson.JSONObject;
import com.valbenia.smartpro.base.bean.HistoryResultBean;
import com.valbenia.smartpro.base.bean.TokenBean;
import com.valbenia.smartpro.base.bean.TokenParamsBean;
import com.valbenia.smartpro.home.wifi.bean.ReqDelHistoryBean;
import com.valbenia.smartpro.home.wifi.bean.ReqHistorysBean;
import com.valbenia.smartpro.home.wifi.bean.TuyaDevices;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.PUT;

public interface WifiApi {
    /**
     * ping sends no body and none of the key headers.
     */
    @PUT("ping")
    Call<JSONObject> pingAddress();

    /**
     * Header values are compile-time constants, so changing a key means editing each annotation.
     */
    @Headers({"Accept: application/json","Content-Type: application/json","API-KEY: YOUR_API_KEY","API-SECRET-KEY: YOUR_API_SECRET_KEY"})
    @PUT("dp_history_list")
    Call<HistoryResultBean> getHistorys(@Body ReqHistorysBean reqHistorysBean);

    @Headers({"Accept: application/json","Content-Type: application/json","API-KEY: YOUR_API_KEY","API-SECRET-KEY: YOUR_API_SECRET_KEY"})
    @PUT("dp_history_delete")
    Call<JSONObject> deleteHistorys(@Body ReqDelHistoryBean reqDelHistoryBean);

    @Headers({"Accept: application/json","Content-Type: application/json","API-KEY: YOUR_API_KEY","API-SECRET-KEY: YOUR_API_SECRET_KEY"})
    @PUT("update_my_devices_prepare_for_push")
    Call<JSONObject> sendDevices(@Body TuyaDevices tuyaDevices);

    /**
     * Both sendToken overloads hit the same path; the body type the caller passes decides whether
     * language and email are sent.
     */
    @Headers({"Accept: application/json","Content-Type: application/json","API-KEY: YOUR_API_KEY","API-SECRET-KEY: YOUR_API_SECRET_KEY"})
    @PUT("push_token_receive/android")
    Call<JSONObject> sendToken(@Body TokenBean tokenBean);

    @Headers({"Accept: application/json","Content-Type: application/json","API-KEY: YOUR_API_KEY","API-SECRET-KEY: YOUR_API_SECRET_KEY"})
    @PUT("push_token_receive/android")
    Call<JSONObject> sendToken(@Body TokenParamsBean tokenParamsBean);

    /**
     * Sends the same request as getHistorys but returns the raw JSON object instead of
     * HistoryResultBean, for callers that parse the reply themselves.
     */
    @Headers({"Accept: application/json","Content-Type: application/json","API-KEY: YOUR_API_KEY","API-SECRET-KEY: YOUR_API_SECRET_KEY"})
    @PUT("dp_history_list")
    Call<JSONObject> getHistorysJson(@Body ReqHistorysBean reqHistorysBean);
}
