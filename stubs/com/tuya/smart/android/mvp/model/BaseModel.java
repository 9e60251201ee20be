/* Stand-in for the Tuya home SDK (not served by any registry), written from the app's calls. */
package com.tuya.smart.android.mvp.model;

import android.content.Context;

/** Base of the app's device models: keeps the context; subclasses free what they hold in onDestroy. */
public abstract class BaseModel {
    protected Context mContext;

    public BaseModel(Context context) {
        this.mContext = context;
    }

    public abstract void onDestroy();
}
