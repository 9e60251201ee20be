/*
 * Builds and runs the data point history request. getDPHistoryList packs its arguments into a
 * DPHistoryListModel. requestDPHistoryList stores the progress listener in ApiClient's static
 * slot, then subscribes to the ApiService call on the IO scheduler and reports onSuccess or
 * onError on the Android main thread. A single HttpHelper lives in a static field and is created
 * by the first newInstance call; later calls return it and ignore their Context.
 */
package com.valbenia.smartpro.retrofit;

import android.content.Context;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class HttpHelper {

    /**
     * apiService is static but assigned in the constructor, which runs only on the first
     * newInstance call.
     */
    private static HttpHelper httpHelper = null;
    private static ApiService apiService;
    private Context context;

    /**
     * Calling ApiClient.retrofit() builds the shared Retrofit with its interceptor on first use,
     * so this service and any other service created from it share one client.
     */
    private HttpHelper(Context context){
        apiService = ApiClient.retrofit().create(ApiService.class);
        this.context = context;
    }

    public static HttpHelper newInstance(Context context){
        if(httpHelper == null){
            httpHelper = new HttpHelper(context);
        }
        return httpHelper;
    }

    public void getDPHistoryList(String productId, String deviceId, List<Integer> list, long startTime, long endTime, long interval,
                                 Callback<ResponseData<DPModel>> callback, IProgressListener listener){
        DPHistoryListModel dpHistoryListModel = new DPHistoryListModel();
        dpHistoryListModel.setProduct_id(productId);
        dpHistoryListModel.setDev_id(deviceId);
        dpHistoryListModel.setDp_id_list(list);
        dpHistoryListModel.setDateline_begin(startTime);
        dpHistoryListModel.setDateline_end(endTime);
        dpHistoryListModel.setTime_interval(interval);
        requestDPHistoryList(dpHistoryListModel, callback, listener);
    }

    private void requestDPHistoryList(DPHistoryListModel dpHistoryListModel, final Callback<ResponseData<DPModel>> callback, IProgressListener listener) {
        // The listener sits in one static slot, so a request started before an earlier one
        // finishes replaces the earlier request's listener.
        ApiClient.setProgressListener(listener);
        // subscribeOn moves the network call off the caller's thread, and observeOn delivers the
        // results on the main thread, where callbacks may touch views.
        apiService.dpHistoryList(dpHistoryListModel).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseData<DPModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ResponseData<DPModel> dpModelResponseData) {
                        // Retrofit's Observable emits the single response body here.
                        callback.onSuccess(dpModelResponseData);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The exception is printed and then dropped, so the caller only learns
                        // that the request failed.
                        System.out.println("error ==> " + e.getMessage());
                        callback.onError();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
