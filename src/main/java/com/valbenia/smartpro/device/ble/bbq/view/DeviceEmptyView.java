/*
 * Shows an empty-device placeholder, inflated into this layout by either constructor. Its add area
 * starts BleDeviceTypeActivity from the context the view was created with.
 */
package com.valbenia.smartpro.device.ble.bbq.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.config.ble.common.activity.BleDeviceTypeActivity;

public class DeviceEmptyView extends LinearLayout {

    public DeviceEmptyView(Context context) {
        super(context);
        init( context );
    }

    public DeviceEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init( context );
    }

    private void init(final Context context) {
        // Passing this as the root attaches the inflated layout to the view itself, so view and
        // this are the same object.
        View view = LayoutInflater.from( context ).inflate( R.layout.item_device_empty_list, this );
        LinearLayout addDevice = view.findViewById( R.id.empty_device_add );
        addDevice.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BleDeviceTypeActivity.class);
                context.startActivity( intent );
            }
        } );
    }
}
