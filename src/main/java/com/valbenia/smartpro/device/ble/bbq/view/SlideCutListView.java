package com.valbenia.smartpro.device.ble.bbq.view;

import android.content.Context;
import android.util.AttributeSet;

/** The BLE thermometer's swipe-to-remove alarm list: the same list as the Wi-Fi thermometer's. */
public class SlideCutListView extends com.valbenia.smartpro.device.wifi.bbq.view.SlideCutListView {

    public SlideCutListView(Context context) {
        super(context);
    }

    public SlideCutListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
