/*
 * Retrofit endpoint for current weather at a longitude and latitude, with the app id sent as the
 * APPID query parameter and the reply mapped to HomeWeatherBean.
 */
package com.valbenia.smartpro.base.retrofit;

import com.valbenia.smartpro.home.wifi.bean.HomeWeatherBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface HomeApi {
    @GET("data/2.5/weather")
    Call<HomeWeatherBean> getWeatherBeans(@Query("lon") double lon, @Query("lat") double lat , @Query("APPID") String appId);
}
