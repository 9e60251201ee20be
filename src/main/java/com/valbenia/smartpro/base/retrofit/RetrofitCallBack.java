package com.valbenia.smartpro.base.retrofit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback that also hears download progress. Any HTTP response goes to onSuccess (the
 * body is null for a non-2xx status), a network or conversion failure to onError. onLoading is
 * called by DataResponseBody while the body is read, on the OkHttp thread.
 */
public abstract class RetrofitCallBack<T> implements Callback<T> {

    public abstract void onSuccess(Call<T> call, Response<T> response);

    public abstract void onError(Call<T> call, Throwable t);

    /**
     * total is the body's length in bytes, progress the bytes read so far.
     */
    public abstract void onLoading(long total, long progress);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        onSuccess(call, response);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onError(call, t);
    }
}
