package com.valbenia.smartpro.retrofit;

import com.valbenia.smartpro.base.base.activity.WifiActivity;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds one shared Retrofit instance and one progress listener slot for all requests.
 */
public class ApiClient {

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

    private static void settingRetrofit(OkHttpClient okHttpClient) {
        mRetrofit = new Retrofit.Builder()
                .baseUrl(WifiActivity.getApiUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).client(okHttpClient)
                .build();
    }

}
