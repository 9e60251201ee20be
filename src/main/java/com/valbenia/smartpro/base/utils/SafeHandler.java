package com.valbenia.smartpro.base.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

/**
 * A Handler that passes its messages to a callback (a presenter) it holds weakly, so a queued
 * message does not keep a closed screen's presenter alive. After destroy nothing is delivered.
 */
public class SafeHandler extends Handler {
    private WeakReference<Handler.Callback> mCallback;

    public SafeHandler(Looper looper, Handler.Callback callback) {
        super(looper);
        mCallback = new WeakReference<>(callback);
    }

    public SafeHandler(Context context, Handler.Callback callback) {
        this(context.getMainLooper(), callback);
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        Handler.Callback callback = mCallback.get();
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }

    /**
     * Drops every queued message and runnable and lets go of the callback.
     */
    public void destroy() {
        removeCallbacksAndMessages(null);
        mCallback.clear();
    }
}
