/*
 * Declares the one HTTP call: a PUT to dp_history_list that sends a DPHistoryListModel as a JSON
 * body and emits the parsed ResponseData of DPModel entries as an RxJava Observable.
 */
package com.valbenia.smartpro.retrofit;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.PUT;

public interface ApiService {

    public final static String API_SERVER_URL = "https://api.vendor.example/v1/";

    @Headers({"Accept: application/json", "Content-Type: application/json", "API-KEY: YOUR_API_KEY", "API-SECRET-KEY: YOUR_API_SECRET_KEY"})
    @PUT("dp_history_list")
    Observable<ResponseData<DPModel>> dpHistoryList(@Body DPHistoryListModel dpHistoryListModel);
}
