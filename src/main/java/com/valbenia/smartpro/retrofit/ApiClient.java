package com.valbenia.smartpro.retrofit;

import com.valbenia.smartpro.home.wifi.activity.WifiActivity;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds one shared Retrofit instance and one progress listener slot for all requests.
 */
public class ApiClient {

    /**
     * The setting that points every host the app calls (vendor API, shop, weather) at one other
     * server, e.g. the local stand-in: -Dsmartpro.api.url=http://127.0.0.1:8088/
     */
    public static final String API_URL_SETTING = "smartpro.api.url";

    private static Retrofit mRetrofit;
    private static IProgressListener mListener;

    /**
     * Built once, on first call; WifiActivity.getApiUrl() is read only then, so a base URL change
     * after that point is not picked up.
     */
    public static Retrofit retrofit() {
        if (mRetrofit == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            //这里添加拦截器
            builder.addInterceptor(new HttpInterceptor());
            OkHttpClient okHttpClient = builder.build();
            settingRetrofit(okHttpClient);
        }
        return mRetrofit;
    }

    public static void setProgressListener(IProgressListener listener) {
        // Replaces any earlier listener; only the most recent caller's listener is held.
        mListener = listener;
    }

    public static IProgressListener getProgressListener() {
        return mListener;
    }

    public static void resetProgressListener() {
        mListener = null;
    }

    /**
     * Returns url unchanged while the setting is unset; otherwise the setting followed by url's
     * path and query, e.g. "https://shop-fast.example/api/x" gives "http://127.0.0.1:8088/api/x".
     */
    public static String url(String url) {
        String base = System.getProperty(API_URL_SETTING);
        if (base == null || base.isEmpty() || url == null) {
            return url;
        }
        int host = url.indexOf("://");
        int path = url.indexOf('/', host < 0 ? 0 : host + 3);
        return (base.endsWith("/") ? base : base + "/") + (path < 0 ? "" : url.substring(path + 1));
    }

    private static void settingRetrofit(OkHttpClient okHttpClient) {
        mRetrofit = new Retrofit.Builder()
                .baseUrl(WifiActivity.getApiUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).client(okHttpClient)
                .build();
    }

}
