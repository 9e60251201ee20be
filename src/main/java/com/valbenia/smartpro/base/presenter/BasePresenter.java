/*
 * Base presenter that owns a SafeHandler whose messages come back to the presenter through
 * Handler.Callback. Subclasses override handleMessage and call onDestroy when their view goes
 * away, so the handler is destroyed.
 */
package com.valbenia.smartpro.base.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.valbenia.smartpro.base.utils.SafeHandler;

public abstract class BasePresenter implements Handler.Callback {
    protected SafeHandler mHandler;

    public BasePresenter() {
        // Without a context, the handler is bound to the main looper directly.
        mHandler = new SafeHandler(Looper.getMainLooper(), this);
    }

    public BasePresenter(Context context) {
        mHandler = new SafeHandler(context, this);
    }

    public void onDestroy() {
        mHandler.destroy();
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Returning false marks every message as unhandled until a subclass overrides this.
        return false;
    }
}
