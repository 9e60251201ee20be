/*
 * Reports a request outcome: onSuccess gets the parsed result, and onError gets no detail.
 */
package com.valbenia.smartpro.retrofit;

public interface Callback<T> {
    void onSuccess(T t);

    void onError();
}
