/*
 * Base for models, holding a context and an optional handler shared with the owning presenter. The
 * one-argument constructor leaves the handler null, so subclasses must check it before posting.
 */
package com.valbenia.smartpro.base.model;

import android.content.Context;

import com.valbenia.smartpro.base.utils.SafeHandler;

public abstract class BaseModel {
    protected SafeHandler mHandler;
    protected Context mContext;

    public BaseModel(Context context, SafeHandler mHandler) {
        this.mHandler = mHandler;
        this.mContext = context;
    }

    public BaseModel(Context context) {
        this(context, null);
    }
}
