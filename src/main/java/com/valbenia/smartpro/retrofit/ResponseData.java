package com.valbenia.smartpro.retrofit;

import java.util.List;

/**
 * Envelope of the history answer: {"list": [item, ...]}, each item read by Gson into T.
 */
public class ResponseData<T> {

    private List<T> list;

    public List<T> getList() {
        return list;
    }
}
